/* Stand-in for Minecraft's SinglePoolElement (host, not the real game): one template id plus its processor list. Field order matters: the first Holder field is the processor list (found by reflection), the template id is not a Holder. */
package net.minecraft.world.level.levelgen.structure.pools;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorList;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

public class SinglePoolElement extends StructurePoolElement {
    protected final ResourceLocation template;
    protected final Holder<StructureProcessorList> processors;

    public SinglePoolElement(ResourceLocation template, Holder<StructureProcessorList> processors) {
        this.template = template;
        this.processors = processors;
    }

    /** Runs every block through the processors in order, sets the results; block NBT goes into a block entity's data. */
    @Override
    public boolean place(Level level, StructureTemplate structure, BlockPos offset) {
        StructurePlaceSettings settings = new StructurePlaceSettings();
        boolean any = false;
        for (StructureTemplate.StructureBlockInfo original : structure.getBlocks()) {
            StructureTemplate.StructureBlockInfo world = new StructureTemplate.StructureBlockInfo(
                    original.pos().offset(offset.getX(), offset.getY(), offset.getZ()), original.state(), original.nbt());
            StructureTemplate.StructureBlockInfo current = world;
            for (StructureProcessor p : processors.value().list()) {
                if (current == null) break;
                // The offset is passed again as pivot, and the settings are fresh defaults;
                // Minecraft passes a separate pivot and the caller's settings.
                current = p.processBlock(level, offset, offset, world, current, settings);
            }
            if (current == null) continue;
            level.setBlock(current.pos(), current.state(), 2);
            if (current.nbt() != null) {
                BlockEntity be = new BlockEntity(current.pos(), current.state());
                for (String k : current.nbt().getAllKeys()) be.getPersistentData().put(k, current.nbt().get(k).copy());
                level.setBlockEntity(be);
            }
            any = true;
        }
        return any;
    }
}
