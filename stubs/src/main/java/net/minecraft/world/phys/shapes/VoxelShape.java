/* Stand-in for Minecraft's VoxelShape (host, not the real game): a collision shape as a list of block-relative boxes. */
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));
    private final List<AABB> boxes;

    public VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    /**
     * Immutable here; Minecraft returns a fresh mutable list.
     */
    public List<AABB> toAabbs() {
        return boxes;
    }
}
