/* Stand-in for Minecraft's LootPoolEntryContainer (host, not the real game): a weighted, conditional pool entry. */
package net.minecraft.world.level.storage.loot.entries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public abstract class LootPoolEntryContainer {
    protected final List<LootItemCondition> conditions;
    /**
     * In the game, weight and quality belong to LootPoolSingletonContainer rather than here; this
     * stub has only a weight and no quality.
     */
    protected final int weight;

    protected LootPoolEntryContainer(List<LootItemCondition> conditions, int weight) {
        this.conditions = List.copyOf(conditions);
        this.weight = weight;
    }

    public int getWeight() {
        return weight;
    }

    public boolean canRun(LootParams params) {
        for (LootItemCondition c : conditions) if (!c.test(params)) return false;
        return true;
    }

    public abstract void createItemStack(Consumer<ItemStack> output, LootParams params);

    public abstract static class Builder<T extends Builder<T>> {
        protected final List<LootItemCondition> conditions = new ArrayList<>();
        protected int weight = 1;

        protected abstract T getThis();

        public T when(LootItemCondition.Builder condition) {
            conditions.add(condition.build());
            return getThis();
        }

        public T setWeight(int weight) {
            this.weight = weight;
            return getThis();
        }

        public abstract LootPoolEntryContainer build();
    }
}
