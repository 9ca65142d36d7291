/* Stand-in for Minecraft's LootContextParam (host, not the real game): a typed key of loot parameters. */
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.ResourceLocation;

public record LootContextParam<T>(ResourceLocation name) {
}
