/* Stand-in for Minecraft's StructurePoolElement (host, not the real game): a piece a template pool can place. */
package net.minecraft.world.level.levelgen.structure.pools;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

public abstract class StructurePoolElement {
    /** Places the template's blocks at the offset; false if nothing was placed. */
    public abstract boolean place(Level level, StructureTemplate template, BlockPos offset);
}
