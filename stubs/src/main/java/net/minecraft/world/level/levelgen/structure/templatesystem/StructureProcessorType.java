/* Stand-in for Minecraft's StructureProcessorType (host, not the real game): a registered processor kind with its codec. */
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.mojang.serialization.MapCodec;

public interface StructureProcessorType<P extends StructureProcessor> {
    MapCodec<P> codec();
}
