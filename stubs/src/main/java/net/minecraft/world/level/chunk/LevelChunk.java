/* Stand-in for Minecraft's LevelChunk (host, not the real game): a 16x16 column view onto a Level's block map. */
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk {
    private final Level level;
    private final int chunkX;
    private final int chunkZ;

    public LevelChunk(Level level, int chunkX, int chunkZ) {
        this.level = level;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
    }

    private boolean contains(BlockPos pos) {
        return pos.getX() >> 4 == chunkX && pos.getZ() >> 4 == chunkZ;
    }

    /** True when no block in this column is set. */
    public boolean isEmpty() {
        for (BlockPos p : level.getSetBlockPositions()) if (contains(p)) return false;
        return true;
    }

    public BlockState getBlockState(BlockPos pos) {
        // Ignores whether pos lies in this column, unlike Minecraft.
        return level.getBlockState(pos);
    }
}
