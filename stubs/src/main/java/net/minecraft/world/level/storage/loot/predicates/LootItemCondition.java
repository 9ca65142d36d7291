/* Stand-in for Minecraft's LootItemCondition (host, not the real game): a test on a loot roll; Builder makes one. */
package net.minecraft.world.level.storage.loot.predicates;

import net.minecraft.world.level.storage.loot.LootParams;

public interface LootItemCondition {
    boolean test(LootParams params);

    @FunctionalInterface
    interface Builder {
        LootItemCondition build();
    }
}
