/*
 * Reports whether a skill's concrete class supplies its own version of a passive callback declared
 * on ManasSkill, found by reflection and remembered per class and callback. The enum gives each
 * callback's method name and exact parameter list, and the record pairs a class with a callback as
 * the cache key.
 */
package org.dorlanor.stextras.event;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.EntityHitResult;

/**
 * Determines, with a per-class cache, whether a concrete {@link ManasSkill} subclass
 * overrides a given passive callback declared by {@link ManasSkill}.
 */
public final class SkillInteractionSupport {
    /**
     * Keyed by concrete class plus callback, so each pair is worked out by reflection once and
     * then shared by all threads through the concurrent map.
     */
    private static final Map<PassiveCallbackKey, Boolean> PASSIVE_OVERRIDE_CACHE =
            new ConcurrentHashMap<>();

    private SkillInteractionSupport() {
    }

    public static boolean overridesPassiveCallback(ManasSkillInstance instance, PassiveCallback callback) {
        // A null instance, null callback or missing skill counts as not overriding, and nothing is
        // cached for it.
        if (instance == null || callback == null) {
            return false;
        }

        ManasSkill skill = instance.getSkill();
        if (skill == null) {
            return false;
        }

        return PASSIVE_OVERRIDE_CACHE.computeIfAbsent(
                new PassiveCallbackKey(skill.getClass(), callback),
                key -> resolvePassiveOverride(key.skillClass(), key.callback()));
    }

    private static boolean resolvePassiveOverride(Class<?> skillClass, PassiveCallback callback) {
        try {
            // getMethod returns the most specific public declaration, inherited ones included, so
            // a result still declared on ManasSkill means no subclass replaced it; a subclass
            // declaring onTakenDamage with the four listed types makes this true.
            Method method = skillClass.getMethod(callback.methodName(), callback.parameterTypes());
            return method.getDeclaringClass() != ManasSkill.class;
        } catch (NoSuchMethodException ignored) {
            // Reached when no public method matches the name and exact types, for example a
            // non-public override; this false is cached too.
            return false;
        }
    }

    /**
     * The listed types must match the ManasSkill declaration exactly and in order, including
     * primitive float, or resolvePassiveOverride answers false.
     */
    public enum PassiveCallback {
        BEING_DAMAGED("onBeingDamaged",
                ManasSkillInstance.class, LivingEntity.class, DamageSource.class, float.class),
        DAMAGE_ENTITY("onDamageEntity",
                ManasSkillInstance.class, LivingEntity.class, LivingEntity.class, DamageSource.class, Changeable.class),
        TOUCH_ENTITY("onTouchEntity",
                ManasSkillInstance.class, LivingEntity.class, LivingEntity.class, DamageSource.class, Changeable.class),
        TAKEN_DAMAGE("onTakenDamage",
                ManasSkillInstance.class, LivingEntity.class, DamageSource.class, Changeable.class),
        EFFECT_ADDED("onEffectAdded",
                ManasSkillInstance.class, LivingEntity.class, Entity.class, Changeable.class),
        BEING_TARGETED("onBeingTargeted",
                ManasSkillInstance.class, Changeable.class, LivingEntity.class),
        PROJECTILE_HIT("onProjectileHit",
                ManasSkillInstance.class, LivingEntity.class, EntityHitResult.class,
                Projectile.class, Changeable.class, Changeable.class);

        private final String methodName;
        private final Class<?>[] parameterTypes;

        PassiveCallback(String methodName, Class<?>... parameterTypes) {
            this.methodName = methodName;
            this.parameterTypes = parameterTypes;
        }

        private String methodName() {
            return methodName;
        }

        private Class<?>[] parameterTypes() {
            return parameterTypes;
        }
    }

    /**
     * The same callback on two skill classes yields two separate cache entries.
     */
    private record PassiveCallbackKey(Class<?> skillClass, PassiveCallback callback) {
    }
}
