/* Stand-in for Minecraft's StructureProcessor (host, not the real game): rewrites each block of a template as it is placed (null drops it). */
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;

public abstract class StructureProcessor {
    public StructureTemplate.StructureBlockInfo processBlock(LevelReader level, BlockPos offset, BlockPos pivot,
            StructureTemplate.StructureBlockInfo originalBlockInfo, StructureTemplate.StructureBlockInfo currentBlockInfo,
            StructurePlaceSettings settings) {
        return currentBlockInfo;
    }

    protected abstract StructureProcessorType<?> getType();
}
