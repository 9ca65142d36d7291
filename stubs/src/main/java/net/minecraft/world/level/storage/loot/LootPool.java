/* Stand-in for Minecraft's LootPool (host, not the real game): rolls times, each roll picks one passing entry by weight. */
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public class LootPool {
    private final NumberProvider rolls;
    private final List<LootPoolEntryContainer> entries;
    private final List<LootItemCondition> conditions;

    private LootPool(NumberProvider rolls, List<LootPoolEntryContainer> entries, List<LootItemCondition> conditions) {
        this.rolls = rolls;
        this.entries = List.copyOf(entries);
        this.conditions = List.copyOf(conditions);
    }

    public static Builder lootPool() {
        return new Builder();
    }

    public void addRandomItems(Consumer<ItemStack> output, LootParams params) {
        for (LootItemCondition c : conditions) if (!c.test(params)) return;
        // Only the base rolls count here; the game adds bonus rolls scaled by luck and weighs
        // entries by weight plus quality times luck.
        int n = rolls.getInt(params);
        for (int i = 0; i < n; i++) {
            List<LootPoolEntryContainer> passing = new ArrayList<>();
            int total = 0;
            for (LootPoolEntryContainer e : entries) {
                if (e.canRun(params) && e.getWeight() > 0) {
                    passing.add(e);
                    total += e.getWeight();
                }
            }
            if (passing.isEmpty()) continue;
            int pick = params.getRandom().nextInt(total);
            for (LootPoolEntryContainer e : passing) {
                pick -= e.getWeight();
                if (pick < 0) {
                    e.createItemStack(output, params);
                    break;
                }
            }
        }
    }

    public static class Builder {
        private NumberProvider rolls = ConstantValue.exactly(1);
        private final List<LootPoolEntryContainer> entries = new ArrayList<>();
        private final List<LootItemCondition> conditions = new ArrayList<>();

        public Builder setRolls(NumberProvider rolls) {
            this.rolls = rolls;
            return this;
        }

        public Builder add(LootPoolEntryContainer.Builder<?> entry) {
            entries.add(entry.build());
            return this;
        }

        public Builder when(LootItemCondition.Builder condition) {
            conditions.add(condition.build());
            return this;
        }

        public LootPool build() {
            return new LootPool(rolls, entries, conditions);
        }
    }
}
