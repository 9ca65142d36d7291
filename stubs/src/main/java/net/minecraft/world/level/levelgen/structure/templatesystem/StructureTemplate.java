/* Stand-in for Minecraft's StructureTemplate (host, not the real game): a list of blocks (relative position, state, block-entity NBT). */
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

public class StructureTemplate {
    private final List<StructureBlockInfo> blocks = new ArrayList<>();

    public List<StructureBlockInfo> getBlocks() {
        return blocks;
    }

    public StructureTemplate addBlock(BlockPos pos, BlockState state, CompoundTag nbt) {
        blocks.add(new StructureBlockInfo(pos, state, nbt));
        return this;
    }

    public record StructureBlockInfo(BlockPos pos, BlockState state, CompoundTag nbt) {
    }
}
