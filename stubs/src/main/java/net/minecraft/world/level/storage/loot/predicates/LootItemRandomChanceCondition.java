/* Stand-in for Minecraft's LootItemRandomChanceCondition (host, not the real game): passes with a fixed probability. */
package net.minecraft.world.level.storage.loot.predicates;

import net.minecraft.world.level.storage.loot.LootParams;

public record LootItemRandomChanceCondition(float probability) implements LootItemCondition {
    public static LootItemCondition.Builder randomChance(float probability) {
        return () -> new LootItemRandomChanceCondition(probability);
    }

    @Override
    public boolean test(LootParams params) {
        return params.getRandom().nextFloat() < probability;
    }
}
