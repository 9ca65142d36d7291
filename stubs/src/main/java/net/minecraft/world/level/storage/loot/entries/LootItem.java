/* Stand-in for Minecraft's LootItem (host, not the real game): a pool entry giving one item (count from a number provider). */
package net.minecraft.world.level.storage.loot.entries;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public class LootItem extends LootPoolEntryContainer {
    private final Item item;
    private final NumberProvider count;

    private LootItem(Item item, NumberProvider count, List<LootItemCondition> conditions, int weight) {
        super(conditions, weight);
        this.item = item;
        this.count = count;
    }

    public static Builder lootTableItem(ItemLike item) {
        return new Builder(item.asItem());
    }

    @Override
    public void createItemStack(Consumer<ItemStack> output, LootParams params) {
        // The game's LootItem gives a single item that item functions then change; here the count
        // is rolled directly and no other item function runs.
        int n = count.getInt(params);
        if (n > 0) output.accept(new ItemStack(item, n));
    }

    public static class Builder extends LootPoolEntryContainer.Builder<Builder> {
        private final Item item;
        private NumberProvider count = ConstantValue.exactly(1);

        Builder(Item item) {
            this.item = item;
        }

        @Override
        protected Builder getThis() {
            return this;
        }

        /** Host form of a set_count function. */
        public Builder count(NumberProvider count) {
            this.count = count;
            return this;
        }

        @Override
        public LootItem build() {
            return new LootItem(item, count, conditions, weight);
        }
    }
}
