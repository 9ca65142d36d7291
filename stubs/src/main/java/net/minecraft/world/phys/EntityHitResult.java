/* Stand-in for Minecraft's EntityHitResult (host, not the real game): a hit on an entity at a location. */
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

/**
 * Unlike Minecraft's, this has no getEntity or getLocation accessors.
 */
public class EntityHitResult {
    private final Entity entity;
    private final Vec3 location;

    public EntityHitResult(Entity entity) {
        this(entity, entity.position());
    }

    public EntityHitResult(Entity entity, Vec3 location) {
        this.entity = entity;
        this.location = location;
    }
}
