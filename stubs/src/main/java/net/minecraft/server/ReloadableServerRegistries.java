/* Stand-in for Minecraft's ReloadableServerRegistries (host, not the real game): the loot tables of the loaded data,
   read from data/<ns>/loot_table/<path>.json on each data reload. Tables from the class path (the game's and the
   mods' own data) count as built in; those from the world's data packs do not. */
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.storage.loot.LootTable;
import org.slf4j.Logger;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class ReloadableServerRegistries {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String DIRECTORY = "loot_table";

    /** Loads every loot table; dataPackIds are the pack ids of the world's data packs. */
    public static Holder load(ResourceManager manager, Set<String> dataPackIds) {
        Map<ResourceLocation, LootTable> tables = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, Resource> file : manager.listResources(DIRECTORY, id -> id.getPath().endsWith(".json")).entrySet()) {
            String path = file.getKey().getPath();
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getKey().getNamespace(),
                    path.substring(DIRECTORY.length() + 1, path.length() - ".json".length()));
            try (Reader reader = new InputStreamReader(file.getValue().open(), StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                ResourceKey<LootTable> key = ResourceKey.create(Registries.LOOT_TABLE, id);
                tables.put(id, LootTable.load(key, LootTable.fromJson(json), !dataPackIds.contains(file.getValue().sourcePackId())));
            } catch (Exception e) {
                LOGGER.error("Couldn't parse loot table {}", id, e);
            }
        }
        return new Holder(tables);
    }

    public static final class Holder {
        private final Map<ResourceLocation, LootTable> lootTables;

        Holder(Map<ResourceLocation, LootTable> lootTables) {
            this.lootTables = Map.copyOf(lootTables);
        }

        /** The loaded table, or LootTable.EMPTY when there is none with that id. */
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return lootTables.getOrDefault(key.location(), LootTable.EMPTY);
        }

        public Set<ResourceLocation> getKeys() {
            return lootTables.keySet();
        }
    }
}
