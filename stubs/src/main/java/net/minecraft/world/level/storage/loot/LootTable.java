/* Stand-in for Minecraft's LootTable (host, not the real game): pools rolled into stacks; parses the plain JSON form (item entries, constant or uniform rolls/counts, random_chance) and fires Architectury's LootEvent.MODIFY_LOOT_TABLE when loaded. */
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import dev.architectury.event.events.common.LootEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());
    private final List<LootPool> pools;

    private LootTable(List<LootPool> pools) {
        this.pools = List.copyOf(pools);
    }

    public static Builder lootTable() {
        return new Builder();
    }

    public List<LootPool> getPools() {
        return pools;
    }

    public void getRandomItems(LootParams params, Consumer<ItemStack> output) {
        // Stacks pass to the output as rolled, so a count of 100 arrives as one stack, where the
        // game splits it into stacks of at most the item's maximum size.
        for (LootPool pool : pools) pool.addRandomItems(output, params);
    }

    public List<ItemStack> getRandomItems(LootParams params) {
        List<ItemStack> out = new ArrayList<>();
        getRandomItems(params, out::add);
        return out;
    }

    /** Builds a table as the loader does: the MODIFY_LOOT_TABLE listeners may add pools first. */
    public static LootTable load(ResourceKey<LootTable> key, Builder builder, boolean builtin) {
        LootEvent.MODIFY_LOOT_TABLE.invoker().modifyLootTable(key, builder::withPool, builtin);
        return builder.build();
    }

    /** Reads the JSON form into a builder; unknown entry types and functions are skipped. */
    public static Builder fromJson(JsonObject json) {
        Builder table = lootTable();
        if (!json.has("pools")) return table;
        for (JsonElement p : json.getAsJsonArray("pools")) {
            JsonObject pool = p.getAsJsonObject();
            LootPool.Builder builder = LootPool.lootPool().setRolls(number(pool.get("rolls")));
            conditions(pool.getAsJsonArray("conditions"), builder::when);
            if (pool.has("entries")) for (JsonElement e : pool.getAsJsonArray("entries")) {
                JsonObject entry = e.getAsJsonObject();
                String type = entry.has("type") ? entry.get("type").getAsString() : "";
                if (!type.equals("minecraft:item") && !type.equals("item")) continue;
                ResourceLocation id = ResourceLocation.tryParse(entry.get("name").getAsString());
                if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) continue;
                LootItem.Builder item = LootItem.lootTableItem(BuiltInRegistries.ITEM.get(id));
                if (entry.has("weight")) item.setWeight(entry.get("weight").getAsInt());
                conditions(entry.getAsJsonArray("conditions"), item::when);
                if (entry.has("functions")) for (JsonElement f : entry.getAsJsonArray("functions")) {
                    String fn = f.getAsJsonObject().get("function").getAsString();
                    if (fn.endsWith("set_count")) item.count(number(f.getAsJsonObject().get("count")));
                }
                builder.add(item);
            }
            table.withPool(builder);
        }
        return table;
    }

    private static void conditions(JsonArray array, Consumer<net.minecraft.world.level.storage.loot.predicates.LootItemCondition.Builder> sink) {
        if (array == null) return;
        for (JsonElement c : array) {
            JsonObject o = c.getAsJsonObject();
            if (o.get("condition").getAsString().endsWith("random_chance"))
                sink.accept(LootItemRandomChanceCondition.randomChance(o.get("chance").getAsFloat()));
        }
    }

    private static NumberProvider number(JsonElement json) {
        if (json == null) return ConstantValue.exactly(1);
        if (json.isJsonPrimitive()) return ConstantValue.exactly(json.getAsFloat());
        JsonObject o = json.getAsJsonObject();
        if (o.has("min") && o.has("max")) {
            float min = o.get("min").getAsFloat(), max = o.get("max").getAsFloat();
            // Rounding this float in getInt makes the end values half as likely: min 1, max 3
            // gives 1 a quarter of the time, 2 half and 3 a quarter, where the game's uniform
            // gives each a third.
            return params -> min + params.getRandom().nextFloat() * (max - min);
        }
        return ConstantValue.exactly(o.has("value") ? o.get("value").getAsFloat() : 1);
    }

    public static class Builder {
        private final List<LootPool> pools = new ArrayList<>();

        public Builder withPool(LootPool.Builder pool) {
            pools.add(pool.build());
            return this;
        }

        public LootTable build() {
            return new LootTable(pools);
        }
    }
}
