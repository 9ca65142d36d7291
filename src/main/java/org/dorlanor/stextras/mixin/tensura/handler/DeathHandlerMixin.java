/*
 * Hooks two static methods of the Tensura death handler without changing their flow or results.
 * Just before the death-event lambda calls setPermanentOwner on an existence record, it tags the
 * dying entity "stextras_had_owner". After gearGetEP starts a gear evolution, it reports the
 * evolved stack through STPlayerEvents.
 */
package org.dorlanor.stextras.mixin.tensura.handler;

import dev.architectury.event.EventResult;

import io.github.manasmods.tensura.handler.DeathHandler;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.dorlanor.stextras.event.STPlayerEvents;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.spongepowered.asm.mixin.injection.callback.LocalCapture;

@Mixin(DeathHandler.class)
public class DeathHandlerMixin {
    @Inject(method = "lambda$init$0(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/damagesource/DamageSource;)Ldev/architectury/event/EventResult;",
            at = @At(value = "INVOKE", target = "Lio/github/manasmods/tensura/storage/ep/IExistence;setPermanentOwner(Ljava/util/UUID;)V", shift = At.Shift.BEFORE))
    private static void captureOwnerBeforeDeletion(LivingEntity entity, DamageSource source, CallbackInfoReturnable<EventResult> cir) {
        // The tag goes on before the owner is overwritten, so later code can tell that this entity
        // reached the owner reset during its death handling.
        entity.addTag("stextras_had_owner");
    }

    /**
     * The captured locals must match gearGetEP's local variables in order and type.
     * CAPTURE_FAILHARD turns a mismatch into a load failure instead of silently skipping the hook.
     */
    @Inject(
            method = "gearGetEP",
            at = @At(
                    value = "INVOKE",
                    target = "Lio/github/manasmods/tensura/handler/GearHandler;initiateGearEvolution(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/item/ItemStack;)V",
                    shift = At.Shift.AFTER
            ),
            locals = LocalCapture.CAPTURE_FAILHARD
    )
    private static void stextras$afterInitiateGearEvolution(
            LivingEntity entity, EquipmentSlot slot, double totalEP, CallbackInfo ci,
            ItemStack stack, double maxEP, double currentEP, double newEP,
            ResourceLocation location, ItemStack evolution
    ) {
        // A copy is passed so that listeners cannot alter the stack that gearGetEP still holds.
        STPlayerEvents.fireEquipEvolve(entity, evolution.copy());
    }


}
