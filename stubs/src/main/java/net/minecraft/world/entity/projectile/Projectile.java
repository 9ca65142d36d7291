/* Stand-in for Minecraft's Projectile (host, not the real game): an entity shot by an owner. */
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Projectile extends Entity {
    /**
     * No setOwner, unlike Minecraft.
     */
    private Entity owner;

    public Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }
}
