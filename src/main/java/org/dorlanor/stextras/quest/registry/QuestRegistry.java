/*
 * Loads quest definitions from the JSON files under st_quests on each server-data reload and
 * serves them from two cache pairs. The server pair holds maps by id and by category, filled by
 * apply; the client pair is filled from synced lists. apply clears the server caches and the race
 * prestige metadata, then sends each file to the race-pack parser or the single-quest parser and
 * keeps only definitions that pass the validator. It then sorts each category list by rarity and
 * id. The client lookups fall back to the server maps until either client sync method has run
 * once.
 */
package org.dorlanor.stextras.quest.registry;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.mojang.logging.LogUtils;

import dev.architectury.registry.ReloadListenerRegistry;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import org.dorlanor.stextras.quest.codec.QuestDefinitionJsonParser;
import org.dorlanor.stextras.quest.codec.QuestDefinitionValidator;
import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.quest.definition.QuestDefinition;
import org.slf4j.Logger;

/**
 * Server-data reload listener for the st_quests data directory.
 * - A first path segment named "race_prestige" (and its subfolders) triggers the race-pack parser.
 * - Everything else is parsed as a single quest via the strict quest parser.
 *
 * Caches:
 * - byId: all loaded, validated quests by id
 * - byCategory: category -> validated quests (sorted by rarity, then id)
 */
public class QuestRegistry extends SimpleJsonResourceReloadListener {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * The superclass uses this Gson to read the files; the adapter lets ResourceLocation fields be
     * read from and written to plain strings.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(ResourceLocation.class, new ResourceLocationAdapter())
            .create();
    private static final ResourceLocation LISTENER_ID = ResourceLocation.fromNamespaceAndPath("stextras", "st_quests_reload");

    public static final QuestRegistry INSTANCE = new QuestRegistry();

    private final Map<ResourceLocation, QuestDefinition> byId = new HashMap<>();
    private final Map<QuestCategory, List<QuestDefinition>> byCategory = new EnumMap<>(QuestCategory.class);
    private final Map<ResourceLocation, QuestDefinition> clientById = new HashMap<>();
    private final Map<QuestCategory, List<QuestDefinition>> clientByCategory = new EnumMap<>(QuestCategory.class);
    /**
     * Only the two client sync methods set this, and nothing here sets it back to false. Once it
     * is true, the *Client lookups stop falling back to the server maps.
     */
    private boolean clientCacheInitialized;

    private QuestRegistry() {
        // Base path "st_quests"
        super(GSON, "st_quests");
    }

    /** Call once during common setup. */
    public static void registerReloadListener() {
        ReloadListenerRegistry.register(PackType.SERVER_DATA, INSTANCE, LISTENER_ID);
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> jsonMap, ResourceManager resourceManager, ProfilerFiller profiler) {
        // Clearing first makes a reload replace the previous quests rather than add to them. Any
        // Throwable from clearing the metadata registry is swallowed so that the reload still goes
        // ahead.
        byId.clear();
        resetCategoryMap(byCategory);
        try {
            RacePrestigeMetadataRegistry.INSTANCE.clear();
        } catch (Throwable ignored) {

        }

        for (Map.Entry<ResourceLocation, JsonElement> e : jsonMap.entrySet()) {
            ResourceLocation virtualPath = e.getKey(); // e.g., "neko_seed/prestige_1/foo"
            String[] parts = virtualPath.getPath().split("/");
            // A file at race_prestige/neko_seed.json has the path "race_prestige/neko_seed", so
            // parts[0] is "race_prestige" and the whole file is parsed as a pack that yields
            // several quests.
            boolean isRacePack = parts.length >= 1 && "race_prestige".equals(parts[0]);

            // If a file fails, for example because its JSON root is not an object or a parser
            // throws, it is logged and skipped, and the remaining files still load.
            try {
                if (isRacePack) {
                    // Pack file: parse into multiple quests
                    List<QuestDefinition> produced = QuestDefinitionJsonParser.parseRacePack(
                            virtualPath,
                            e.getValue().getAsJsonObject()
                    );
                    for (QuestDefinition q : produced) {
                        registerIfValid(q);
                    }
                } else {
                    // Single quest: strict parser
                    QuestDefinition q = QuestDefinitionJsonParser.parseQuest(
                            virtualPath,
                            e.getValue().getAsJsonObject()
                    );
                    registerIfValid(q);
                }
            } catch (Exception ex) {
                LOGGER.error("Failed to load QuestDefinition {}: {}", virtualPath, ex.toString());
            }
        }

        // The lists are sorted once, after every file is registered, rather than on each insert.
        sortCategoryMap(byCategory);

        // quick log
        Map<ResourceLocation, Long> perRace = byCategory.getOrDefault(QuestCategory.RACE_PRESTIGE, List.of())
                .stream()
                .collect(Collectors.groupingBy(q -> q.race, Collectors.counting()));

        // The per-race counts cover only the RACE_PRESTIGE category and are grouped by each
        // quest's race field.
        if (perRace.isEmpty()) {
            LOGGER.info("[STExtras] Race Prestige: no quests loaded.");
        } else {
            perRace.forEach((raceId, count) -> LOGGER.info("[STExtras] Race Prestige: {} -> {} quests", raceId, count));
        }

        LOGGER.info("[STExtras] Loaded {} quests (by category: {})",
                byId.size(),
                byCategory.entrySet().stream().map(en -> en.getKey() + ":" + en.getValue().size())
                        .collect(Collectors.joining(", "))
        );
    }

    /**
     * Definitions that fail validation are dropped here without logging. byCategory.get is never
     * null at this point, because apply filled every category with a list before the loop. For
     * example, if two files both define id x, the second put returns the first definition. That
     * definition is removed from its own category list, which may differ from the new one, so x
     * appears only once.
     */
    private void registerIfValid(QuestDefinition def) {
        if (!QuestDefinitionValidator.validate(def)) return;
        // A later file with the same id replaces the earlier one, in byId and in the category
        // list.
        QuestDefinition replaced = byId.put(def.id, def);
        if (replaced != null) byCategory.get(replaced.category).remove(replaced);
        byCategory.get(def.category).add(def);
    }

    /**
     * Replaces the entire client cache. Entries with a null id or category are skipped, and for
     * duplicate ids the last one wins.
     */
    public void setQuestsOnClient(List<QuestDefinition> quests){
        clientCacheInitialized = true;
        clientById.clear();
        resetCategoryMap(clientByCategory);
        storeInto(clientById, clientByCategory, quests);
        LOGGER.info("[STExtras Client] Replaced synced quest cache with {} quests.", clientById.size());
    }

    /**
     * Keeps existing client entries and overwrites them by id. It then rebuilds every category
     * list from all of clientById, so a quest whose category changed moves to its new list. The
     * logged count is quests.size(), which includes any entries that were skipped.
     */
    public void mergeQuestsOnClient(List<QuestDefinition> quests) {
        clientCacheInitialized = true;
        if (clientByCategory.isEmpty()) {
            resetCategoryMap(clientByCategory);
        }

        for (QuestDefinition def : quests) {
            if (def == null || def.id == null || def.category == null) {
                continue;
            }

            clientById.put(def.id, def);
        }

        rebuildCategoryMap(clientByCategory, clientById.values());
        LOGGER.info("[STExtras Client] Merged {} synced quests into client cache ({} total).", quests.size(), clientById.size());
    }

    public QuestDefinition byId(ResourceLocation id) {
        return byId.get(id);
    }

    /**
     * Returns null when the id is unknown, in both the server and the client case.
     */
    public QuestDefinition byIdClient(ResourceLocation id){
        if (!clientCacheInitialized){
            return byId(id);
        }
        return clientById.get(id);
    }

    /**
     * Returns the live values view of the map, so it reflects later reloads; it is not a copy.
     */
    public Collection<QuestDefinition> all() {
        return byId.values();
    }

    public Collection<QuestDefinition> allClient() {
        if (!clientCacheInitialized) return all();
        return clientById.values();
    }

    /**
     * Returns the internal mutable list. The immutable empty fallback applies only before the
     * first reload, when the map has no keys yet.
     */
    public List<QuestDefinition> byCategory(QuestCategory category) {
        return byCategory.getOrDefault(category, List.of());
    }

    public List<QuestDefinition> byCategoryClient(QuestCategory category) {
        if (!clientCacheInitialized) return byCategory(category);
        return clientByCategory.getOrDefault(category, List.of());
    }

    /** Required quests for the given prestige level. */
    public List<QuestDefinition> requiredForPrestige(int prestige) {
        // Reads the server REQUIRED list only, never the client cache, and keeps its sorted order.
        // The result is unmodifiable.
        return byCategory.getOrDefault(QuestCategory.REQUIRED, List.of()).stream()
                .filter(q -> q.prestige == prestige)
                .toList();
    }

    private static class ResourceLocationAdapter implements JsonSerializer<ResourceLocation>, JsonDeserializer<ResourceLocation> {
        @Override
        public ResourceLocation deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // A string such as "stextras:foo" is parsed into a ResourceLocation, and serialize
            // writes it back out with toString.
            return ResourceLocation.parse(json.getAsString());
        }

        @Override
        public JsonElement serialize(ResourceLocation src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.toString());
        }
    }

    /**
     * Puts a fresh empty list under every category constant, so later get(category).add calls
     * never hit a missing key.
     */
    private void resetCategoryMap(Map<QuestCategory, List<QuestDefinition>> target) {
        target.clear();
        for (QuestCategory category : QuestCategory.values()) {
            target.put(category, new ArrayList<>());
        }
    }

    /**
     * Adds to targetById without clearing it, so the caller must clear it first, as
     * setQuestsOnClient does.
     */
    private void storeInto(Map<ResourceLocation, QuestDefinition> targetById,
                           Map<QuestCategory, List<QuestDefinition>> targetByCategory,
                           Collection<QuestDefinition> quests) {
        for (QuestDefinition def : quests) {
            if (def == null || def.id == null || def.category == null) {
                continue;
            }
            targetById.put(def.id, def);
        }

        rebuildCategoryMap(targetByCategory, targetById.values());
    }

    private void rebuildCategoryMap(Map<QuestCategory, List<QuestDefinition>> targetByCategory,
                                    Collection<QuestDefinition> quests) {
        // An empty map gets fresh lists. Otherwise the existing lists are cleared in place, which
        // relies on every category key already being present.
        if (targetByCategory.isEmpty()) {
            resetCategoryMap(targetByCategory);
        } else {
            targetByCategory.values().forEach(List::clear);
        }

        for (QuestDefinition def : quests) {
            targetByCategory.get(def.category).add(def);
        }

        sortCategoryMap(targetByCategory);
    }

    /**
     * Sorts by ascending rarity ordinal, then by the id string. For two quests of the same rarity,
     * "stextras:a" comes before "stextras:b".
     */
    private void sortCategoryMap(Map<QuestCategory, List<QuestDefinition>> target) {
        target.forEach((category, list) ->
                list.sort(Comparator.comparing((QuestDefinition q) -> q.rarity.ordinal())
                        .thenComparing(q -> q.id.toString())));
    }

}
