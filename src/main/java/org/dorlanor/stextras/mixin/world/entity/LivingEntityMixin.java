package org.dorlanor.stextras.mixin.world.entity;

import net.minecraft.world.entity.LivingEntity;

import org.dorlanor.stextras.event.STPlayerEvents;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Reports an item used up to its end (eaten, drunk) just before it is used up.
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntityMixin {
    /**
     * Runs just before finishUsingItem, while getUseItem() still returns the item being used.
     */
    @Inject(
            method = "completeUsingItem()V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/item/ItemStack;finishUsingItem(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/LivingEntity;)Lnet/minecraft/world/item/ItemStack;")
    )
    private void stextras$onConsume(CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        // Server only, so each consumption is reported once rather than also on the client.
        if (!self.level().isClientSide) {
            // One item of the stack is used per consumption.
            STPlayerEvents.fireConsume(self, self.getUseItem().copyWithCount(1));
        }
    }
}
