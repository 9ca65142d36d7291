/* Stand-in for Minecraft's NumberProvider (host, not the real game): a number rolled for a loot context. */
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.world.level.storage.loot.LootParams;

public interface NumberProvider {
    float getFloat(LootParams params);

    default int getInt(LootParams params) {
        return Math.round(getFloat(params));
    }
}
