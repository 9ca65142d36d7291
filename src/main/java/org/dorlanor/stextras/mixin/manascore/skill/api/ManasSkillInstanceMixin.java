/*
 * Hooks skill-instance callbacks to fire this mod's events on the server. Mastery gain is
 * bracketed: the head of addMasteryPoint records the old mastery in a per-instance field, and the
 * tail fires an event with the old and new values. Key press, release and toggle-on always fire an
 * interaction event. Passive callbacks (damage, touch, effects, targeting, projectile hits) fire
 * one only if SkillInteractionSupport reports that callback as overridden for the instance. Calls
 * on the client side fire nothing.
 */
package org.dorlanor.stextras.mixin.manascore.skill.api;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.EntityEvents;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileDeflection;
import net.minecraft.world.phys.EntityHitResult;

import org.dorlanor.stextras.event.STPlayerEvents;
import org.dorlanor.stextras.event.SkillInteractionSupport;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ManasSkillInstance.class)
public abstract class ManasSkillInstanceMixin {
	/**
	 * Mastery read at the head of addMasteryPoint, meaningful only between the head and tail
	 * injections of the same call.
	 */
	@Unique
	private double stextras$masteryBefore;

	@Inject(method = "addMasteryPoint(Lnet/minecraft/world/entity/LivingEntity;)V", at = @At("HEAD"))
	private void stextras$captureBefore(LivingEntity entity, CallbackInfo ci) {
		// Captured before the body runs so the tail can report the change, for example 4.0 before
		// and 5.0 after.
		stextras$masteryBefore = ((ManasSkillInstance) (Object) this).getMastery();
	}

	@Inject(method = "addMasteryPoint(Lnet/minecraft/world/entity/LivingEntity;)V", at = @At("TAIL"))
	private void stextras$afterAdd(LivingEntity entity, CallbackInfo ci) {
		// Clients still run the capture at the head but fire no event.
		if (!entity.level().isClientSide) {
			ManasSkillInstance inst = (ManasSkillInstance) (Object) this;
			STPlayerEvents.fireMasteryPoint(entity, inst, stextras$masteryBefore, inst.getMastery());
		}
	}

	/**
	 * Fires after the mastered handler has finished, and on the server only.
	 */
	@Inject(method = "onSkillMastered(Lnet/minecraft/world/entity/LivingEntity;)V", at = @At("TAIL"))
	private void stextras$onMastered(LivingEntity entity, CallbackInfo ci) {
		if (!entity.level().isClientSide) {
			STPlayerEvents.fireSkillMastered(entity, (ManasSkillInstance) (Object) this);
		}
	}

	/**
	 * Press, release and toggle-on go through the active helper, which has no override check,
	 * unlike the passive hooks below.
	 */
	@Inject(method = "onPressed(Lnet/minecraft/world/entity/LivingEntity;II)V", at = @At("TAIL"))
	private void stextras$onPressed(LivingEntity entity, int keyNumber, int mode, CallbackInfo ci) {
		stextras$fireActiveInteraction(entity, STPlayerEvents.SkillInteractionType.PRESS);
	}

	@Inject(method = "onRelease(Lnet/minecraft/world/entity/LivingEntity;III)V", at = @At("TAIL"))
	private void stextras$onRelease(LivingEntity entity, int heldTicks, int keyNumber, int mode, CallbackInfo ci) {
		stextras$fireActiveInteraction(entity, STPlayerEvents.SkillInteractionType.RELEASE);
	}

	@Inject(method = "onToggleOn(Lnet/minecraft/world/entity/LivingEntity;)V", at = @At("TAIL"))
	private void stextras$onToggleOn(LivingEntity entity, CallbackInfo ci) {
		stextras$fireActiveInteraction(entity, STPlayerEvents.SkillInteractionType.TOGGLE_ON);
	}

	/**
	 * Injected at TAIL, so the event fires after the skill's own handler, and the boolean result
	 * is left as it was returned.
	 */
	@Inject(method = "onBeingDamaged(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/damagesource/DamageSource;F)Z",
			at = @At("TAIL"))
	private void stextras$onBeingDamaged(LivingEntity entity, DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
		stextras$firePassiveInteraction(entity, SkillInteractionSupport.PassiveCallback.BEING_DAMAGED, STPlayerEvents.SkillInteractionType.BEING_DAMAGED);
	}

	/**
	 * The owner, not the target, is passed as the entity the event concerns.
	 */
	@Inject(method = "onDamageEntity(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/damagesource/DamageSource;Lio/github/manasmods/manascore/network/api/util/Changeable;)Z",
			at = @At("TAIL"))
	private void stextras$onDamageEntity(LivingEntity owner, LivingEntity target, DamageSource source, Changeable<Float> amount, CallbackInfoReturnable<Boolean> cir) {
		stextras$firePassiveInteraction(owner, SkillInteractionSupport.PassiveCallback.DAMAGE_ENTITY, STPlayerEvents.SkillInteractionType.DAMAGE_ENTITY);
	}

	@Inject(method = "onTouchEntity(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/damagesource/DamageSource;Lio/github/manasmods/manascore/network/api/util/Changeable;)Z",
			at = @At("TAIL"))
	private void stextras$onTouchEntity(LivingEntity owner, LivingEntity target, DamageSource source, Changeable<Float> amount, CallbackInfoReturnable<Boolean> cir) {
		stextras$firePassiveInteraction(owner, SkillInteractionSupport.PassiveCallback.TOUCH_ENTITY, STPlayerEvents.SkillInteractionType.TOUCH_ENTITY);
	}

	@Inject(method = "onTakenDamage(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/damagesource/DamageSource;Lio/github/manasmods/manascore/network/api/util/Changeable;)Z",
			at = @At("TAIL"))
	private void stextras$onTakenDamage(LivingEntity owner, DamageSource source, Changeable<Float> amount, CallbackInfoReturnable<Boolean> cir) {
		stextras$firePassiveInteraction(owner, SkillInteractionSupport.PassiveCallback.TAKEN_DAMAGE, STPlayerEvents.SkillInteractionType.TAKEN_DAMAGE);
	}

	@Inject(method = "onEffectAdded(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/entity/Entity;Lio/github/manasmods/manascore/network/api/util/Changeable;)Z",
			at = @At("TAIL"))
	private void stextras$onEffectAdded(LivingEntity entity, Entity source, Changeable<MobEffectInstance> instance, CallbackInfoReturnable<Boolean> cir) {
		stextras$firePassiveInteraction(entity, SkillInteractionSupport.PassiveCallback.EFFECT_ADDED, STPlayerEvents.SkillInteractionType.EFFECT_ADDED);
	}

	/**
	 * The owner arrives wrapped in a Changeable; a null wrapper fires nothing, and a null value
	 * inside it is caught by the passive helper's null check.
	 */
	@Inject(method = "onBeingTargeted(Lio/github/manasmods/manascore/network/api/util/Changeable;Lnet/minecraft/world/entity/LivingEntity;)Z",
			at = @At("TAIL"))
	private void stextras$onBeingTargeted(Changeable<LivingEntity> owner, LivingEntity mob, CallbackInfoReturnable<Boolean> cir) {
		if (owner != null) {
			stextras$firePassiveInteraction(owner.get(), SkillInteractionSupport.PassiveCallback.BEING_TARGETED, STPlayerEvents.SkillInteractionType.BEING_TARGETED);
		}
	}

	/**
	 * A void method, so a plain CallbackInfo is used instead of a returnable one.
	 */
	@Inject(method = "onProjectileHit(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/phys/EntityHitResult;Lnet/minecraft/world/entity/projectile/Projectile;Lio/github/manasmods/manascore/network/api/util/Changeable;Lio/github/manasmods/manascore/network/api/util/Changeable;)V",
			at = @At("TAIL"))
	private void stextras$onProjectileHit(LivingEntity living, EntityHitResult hitResult, Projectile projectile, Changeable<ProjectileDeflection> deflection, Changeable<EntityEvents.ProjectileHitResult> result, CallbackInfo ci) {
		stextras$firePassiveInteraction(living, SkillInteractionSupport.PassiveCallback.PROJECTILE_HIT, STPlayerEvents.SkillInteractionType.PROJECTILE_HIT);
	}

	/**
	 * Server-side only, with no override check, so every press, release or toggle-on produces an
	 * event.
	 */
	@Unique
	private void stextras$fireActiveInteraction(LivingEntity entity, STPlayerEvents.SkillInteractionType type) {
		if (!entity.level().isClientSide) {
			STPlayerEvents.fireSkillInteraction(entity, (ManasSkillInstance) (Object) this, type);
		}
	}

	/**
	 * Checks run in order: null entity, client side, then whether SkillInteractionSupport reports
	 * this callback as overridden for the instance. Only instances that pass all three produce an
	 * event.
	 */
	@Unique
	private void stextras$firePassiveInteraction(LivingEntity entity, SkillInteractionSupport.PassiveCallback callback,
			STPlayerEvents.SkillInteractionType type) {
		// The null check comes first because onBeingTargeted can pass the unwrapped owner, which
		// may be null.
		if (entity == null || entity.level().isClientSide) {
			return;
		}

		ManasSkillInstance instance = (ManasSkillInstance) (Object) this;
		if (!SkillInteractionSupport.overridesPassiveCallback(instance, callback)) {
			return;
		}

		STPlayerEvents.fireSkillInteraction(entity, instance, type);
	}
}
