/* Stand-in for Minecraft's BlockEntity (host, not the real game): extra data stored at a block position. */
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    protected final BlockPos worldPosition;
    protected Level level;
    private final CompoundTag data = new CompoundTag();

    public BlockEntity(BlockPos pos, BlockState state) {
        // The state is ignored; the game stores it.
        this.worldPosition = pos.immutable();
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    /** Saved data of this block entity (e.g. a loot table id). */
    public CompoundTag getPersistentData() {
        return data;
    }
}
