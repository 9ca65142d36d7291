/* Stand-in for Tensura's TensuraDimensions (host, not the real mod): keys of Tensura's dimensions. */
package io.github.manasmods.tensura.registry.dimension;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public final class TensuraDimensions {
    public static final ResourceKey<Level> LABYRINTH = ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("tensura", "labyrinth"));
}
