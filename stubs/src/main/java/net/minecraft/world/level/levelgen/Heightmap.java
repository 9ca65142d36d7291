/* Stand-in for Minecraft's Heightmap (host, not the real game): only the heightmap kinds; heights come from Level.getHeight. */
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types {
        /**
         * Omits WORLD_SURFACE_WG, OCEAN_FLOOR_WG.
         */
        WORLD_SURFACE, OCEAN_FLOOR, MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES
    }
}
