/* Stand-in for Minecraft's MobEffect (host, not the real game): an effect type; LivingEntity calls its hooks while an instance is active. */
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    /** Called each tick the effect is active when shouldApplyEffectTickThisTick says so; false removes the effect. */
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        return true;
    }

    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return false;
    }

    /** Called when the effect is newly given to an entity (not on upgrades of an active one). */
    public void onEffectStarted(LivingEntity entity, int amplifier) {
    }

    /** Called whenever an instance is added or updated on an entity. */
    public void onEffectAdded(LivingEntity entity, int amplifier) {
    }
}
