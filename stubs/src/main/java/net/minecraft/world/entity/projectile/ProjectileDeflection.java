/* Stand-in for Minecraft's ProjectileDeflection (host, not the real game): how a hit turns a projectile away (NONE = not at all). */
package net.minecraft.world.entity.projectile;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface ProjectileDeflection {
    ProjectileDeflection NONE = (projectile, entity, random) -> {
    };
    ProjectileDeflection REVERSE = (projectile, entity, random) -> projectile.setDeltaMovement(projectile.getDeltaMovement().scale(-0.5));

    void deflect(Projectile projectile, Entity entity, RandomSource random);
}
