/* Small replacement for ManasCore's EntityEvents (library): only the projectile-hit result type skills receive. */
package io.github.manasmods.manascore.skill.api;

public interface EntityEvents {
    enum ProjectileHitResult {
        DEFAULT, HIT, HIT_NO_DAMAGE, PASS
    }
}
