/* Stand-in for Minecraft's LevelReader (host, not the real game): a BlockGetter with build limits and heightmaps. */
package net.minecraft.world.level;

import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockGetter {
    int getMinBuildHeight();

    int getMaxBuildHeight();

    int getHeight(Heightmap.Types type, int x, int z);
}
