/*
 * Makes Tensura's interaction check report a cancel for an entity in wisp mode, unless the caller
 * asks to ignore main states.
 */
package org.dorlanor.stextras.mixin.tensura.ability;

import io.github.manasmods.tensura.ability.SkillUtils;

import net.minecraft.world.entity.LivingEntity;

import org.dorlanor.stextras.effect.skill.WispModeEffect;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(SkillUtils.class)
public class SkillUtilsMixin {

	@Inject(
			method = "shouldCancelInteraction(Lnet/minecraft/world/entity/LivingEntity;Z)Z",
			at = @At("HEAD"),
			cancellable = true
	)
	private static void stextras$cancelInteractionForWispMode(LivingEntity entity, boolean ignoreMainStates, CallbackInfoReturnable<Boolean> cir) {
		// When this condition fails the callback is left alone and the original check decides, so
		// wisp mode can add cancellations but never remove them.
		if (!ignoreMainStates && WispModeEffect.isActive(entity)) {
			cir.setReturnValue(true);
		}
	}
}
