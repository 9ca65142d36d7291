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

    public List<AABB> toAabbs() {
        return boxes;
    }

    public AABB bounds() {
        if (isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape");
        AABB b = boxes.get(0);
        double x1 = b.minX, y1 = b.minY, z1 = b.minZ, x2 = b.maxX, y2 = b.maxY, z2 = b.maxZ;
        for (AABB a : boxes) {
            x1 = Math.min(x1, a.minX); y1 = Math.min(y1, a.minY); z1 = Math.min(z1, a.minZ);
            x2 = Math.max(x2, a.maxX); y2 = Math.max(y2, a.maxY); z2 = Math.max(z2, a.maxZ);
        }
        return new AABB(x1, y1, z1, x2, y2, z2);
    }
}
