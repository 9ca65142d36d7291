package org.dorlanor.stextras.mixin.world.inventory;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.EnchantmentMenu;

import org.dorlanor.stextras.event.STPlayerEvents;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Reports the enchanted item when an enchanting-table button was accepted.
 */
@Mixin(EnchantmentMenu.class)
public abstract class EnchantmentMenuMixin {
    /**
     * Runs at RETURN, so the return value shows whether the click was accepted.
     */
    @Inject(method = "clickMenuButton(Lnet/minecraft/world/entity/player/Player;I)Z", at = @At("RETURN"))
    private void stextras$onEnchant(Player player, int id, CallbackInfoReturnable<Boolean> cir) {
        // Only the server reports, since a client-side Player is never a ServerPlayer.
        if (!cir.getReturnValueZ() || !(player instanceof ServerPlayer sp)) return;
        // Slot 0 holds the result; a book has become an enchanted book there.
        STPlayerEvents.fireEnchant(sp, ((EnchantmentMenu) (Object) this).getSlot(0).getItem().copy());
    }
}
