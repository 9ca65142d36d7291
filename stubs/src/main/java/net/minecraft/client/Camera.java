/* Stand-in for Minecraft's Camera (host, not the real game): a position (the viewer's eyes) and the third-person flag. */
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private boolean detached;
    private Entity entity;

    /** Places the camera at the entity's eyes, in first or third person. */
    public void setup(Entity entity, boolean detached) {
        this.entity = entity;
        this.detached = detached;
        // Stays at the eyes even when detached, unlike Minecraft, which moves a third-person
        // camera back.
        this.position = entity.getEyePosition();
    }

    public Vec3 getPosition() {
        return position;
    }

    public boolean isDetached() {
        return detached;
    }
}
