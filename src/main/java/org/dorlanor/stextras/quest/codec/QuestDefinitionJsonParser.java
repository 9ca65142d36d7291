/*
 * Turns quest JSON files into QuestDefinition objects, taking identity fields from the file path
 * and behaviour fields from the JSON body. parseQuest handles one quest per file. It branches on
 * the first path segment to set the category, rarity, prestige and a derived id. parseRacePack
 * reads a pack with a quests array, registers the race's texts with RacePrestigeMetadataRegistry,
 * and returns one definition per entry. Both then run the same helpers for targets, damage types,
 * spirit level, enchant filters, stage gates, tags and rewards, and the objective type from
 * creator must be set before them because three of those helpers branch on it.
 */
package org.dorlanor.stextras.quest.codec;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.MobCategory;

import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.quest.definition.QuestDefinition;
import org.dorlanor.stextras.quest.definition.QuestObjectiveType;
import org.dorlanor.stextras.quest.definition.QuestRarity;
import org.dorlanor.stextras.quest.definition.QuestRewardItem;
import org.dorlanor.stextras.quest.definition.QuestRewardSet;
import org.dorlanor.stextras.quest.definition.QuestRewardSkill;
import org.dorlanor.stextras.quest.definition.QuestSubordinateMode;
import org.dorlanor.stextras.quest.definition.TensuraQuestTargetIds;
import org.dorlanor.stextras.quest.race.RacePrestigeText;
import org.dorlanor.stextras.quest.registry.RacePrestigeMetadataRegistry;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.slf4j.Logger;

/**
 * Parses quest-definition JSON into {@link QuestDefinition}s.
 *
 * <p>The folder path is part of the schema: category, prestige and rarity are read from it and
 * the quest id is derived from it:
 *
 * <pre>
 * required/&lt;prestige&gt;/&lt;rarity&gt;/&lt;id&gt;              id = required_&lt;prestige&gt;_&lt;rarity&gt;_&lt;id&gt;
 * race_prestige/&lt;race_ns&gt;/&lt;race_path&gt;/...     id = raceprestige_&lt;race&gt;_&lt;creator&gt;_&lt;type slug&gt;
 * &lt;category&gt;/&lt;rarity&gt;/.../&lt;id&gt;                  id = &lt;category&gt;_&lt;rarity&gt;_&lt;id&gt;
 * </pre>
 *
 * <p>The {@code creator} field is required and drives the objective behaviour.
 */
public final class QuestDefinitionJsonParser {

    /**
     * Only parseTypeOrCategory logs through this, when a single type value is neither a mob
     * category nor a parsable id.
     */
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Parses one JSON quest-definition file into a {@link QuestDefinition}.
     *
     * <p>The quest id is derived from the file path (and, for race prestige, from the JSON); the JSON
     * supplies the name, objective details, constraints, and rewards.
     *
     * @param fileId the resource location of the JSON file (namespace + path)
     * @param objectJson the parsed JSON object
     * @return the fully-populated {@link QuestDefinition}
     * @throws IllegalStateException if the path is malformed or required fields are missing
     */
    public static QuestDefinition parseQuest(ResourceLocation fileId, JsonObject objectJson) {
        // The code treats the first path segment as the category folder and the last one as the
        // quest's base name.
        String rel = fileId.getPath();
        String[] tokens = rel.split("/");

        int i = 0;
        // Three segments is the minimum the branches below index: REQUIRED reads tokens[1] and
        // tokens[2], RACE_PRESTIGE may read both, and the other categories read tokens[1].
        if (tokens.length < 3) {
            throw new IllegalStateException("Bad QuestDefinition path (need <category>/<...>): " + fileId);
        }

        QuestDefinition q = new QuestDefinition();
        // After this, i is 1, so each branch starts at the segment after the category.
        String categoryToken = tokens[i++];
        q.category = QuestCategory.fromPath(categoryToken);

        // REQUIRED paths carry a numeric prestige folder read with Integer.parseInt, so a
        // non-numeric segment throws NumberFormatException, and a folder named 02 becomes 2 both
        // in the field and in the id.
        if (q.category == QuestCategory.REQUIRED) {
            // Layout: required/<prestige>/<rarity>/<base…>
            int prestige = Integer.parseInt(tokens[i++]);
            q.prestige = prestige;

            // i was advanced only once, so tokens[i] is tokens[2], the rarity folder; folders
            // between rarity and the file name play no part in the id.
            String rarity = tokens[i];
            q.rarity = QuestRarity.fromPath(rarity);

            String base = tokens[tokens.length - 1];
            // Example: required/2/novice/kill_zombies derives required_2_novice_kill_zombies under
            // the file's namespace; only the last segment is used, so same-named files in
            // different subfolders under one rarity map to the same id.
            String derivedPath = "required_" + prestige + "_" + tokens[2] + "_" + base;
            q.id = ResourceLocation.fromNamespaceAndPath(
                    fileId.getNamespace(),
                    sanitize(derivedPath)
            );

        } else if (q.category == QuestCategory.RACE_PRESTIGE) {
            // race_prestige/<race_ns>/<race_path>/[…]
            // Derive race IF the JSON doesn't specify it.
            if (objectJson.has("race_id")) {
                // An explicit race_id takes precedence, and then the path is not read past the
                // category.
                q.race = ResourceLocation.parse(objectJson.get("race_id").getAsString());
            } else {
                // Here i is 1, so the race namespace is tokens[1] and the race path is tokens[2].
                String ns = tokens[i++];   // <race_ns>
                String path = tokens[i];   // <race_path>
                q.race = ResourceLocation.fromNamespaceAndPath(ns, path);
            }

            // Rarity is optional here and defaults to NOVICE.
            q.rarity = objectJson.has("rarity") ? QuestRarity.fromPath(objectJson.get("rarity").getAsString()) : QuestRarity.NOVICE;

            // Derive deterministic id from race, creator and type.
            // type is a slug of the raw JSON "type" value, or "generic" if absent.
            String creatorSlug = getRequiredString(objectJson, "creator").toLowerCase(Locale.ROOT);
            String type = "generic";
            if (objectJson.has("type")) {
                // Slug of the JSON text of "type", cut to 20 characters
                String t = objectJson.get("type").toString();
                // toString gives the JSON text, not the string value, so the surrounding quotes
                // become underscores, as does every uppercase letter: type "minecraft:cow" becomes
                // _minecraft_cow_, and an array type is slugged from its brackets and commas too.
                t = t.replaceAll("[^a-z0-9_]", "_");
                // Cutting to 20 characters means long types sharing a 20-character prefix produce
                // the same slug.
                if (t.length() > 20) t = t.substring(0, 20);
                type = t;
            }

            // Example: race example:goblin, creator "kill" and type "minecraft:cow" derive
            // raceprestige_example_goblin_kill__minecraft_cow_.
            String ns = q.race.getNamespace();
            String pathSlug = q.race.getPath().replace('/', '_').replace(':', '_');
            // creatorSlug is the raw creator text lowercased, not the parsed enum, so the JSON's
            // spelling carries straight into the id.
            String derivedPath = "raceprestige_" + ns + "_" + pathSlug
                    + "_" + creatorSlug + "_" + type;

            q.id = ResourceLocation.fromNamespaceAndPath(
                    fileId.getNamespace(),
                    sanitize(derivedPath)
            );
            q.prestige = 0;

        } else {
              // Other categories → <category>/<rarity>/<base…>
              q.prestige = 0;
              // i is 1 here as well, so tokens[1] is the rarity folder.
              String rarity = tokens[i];
              q.rarity = QuestRarity.fromPath(rarity);

              // id is derived from path ONLY, analogous to Required:
              String base = tokens[tokens.length - 1]; // file name
              // categoryName is the raw folder text rather than the parsed QuestCategory; example:
              // hunt/novice/extra/zombies derives hunt_novice_zombies, skipping the middle folder.
              String categoryName = tokens[0];         // category folder
              String raritySeg = tokens[1];            // e.g., "novice"

              String derivedPath = categoryName + "_" + raritySeg + "_" + base;

              q.id = ResourceLocation.fromNamespaceAndPath(
                  fileId.getNamespace(),
                  sanitize(derivedPath)
              );
          }

        // name is required for single-file quests, whereas race-pack entries fall back to a
        // generated name.
        q.name = getRequiredString(objectJson, "name");

        // === creator (REQUIRED, from JSON) ===========================
        // its absence is a hard load error.
        q.creator = QuestObjectiveType.fromString(getRequiredString(objectJson, "creator"));

        // These helpers must follow the creator assignment, because parseTypeOrCategory,
        // parseSpiritLevel and parseEnchantFilters branch on q.creator and would otherwise see
        // whatever creator a new QuestDefinition starts with.
        parseTypeOrCategory(q, objectJson);
        parseDamageTypes(q, objectJson);
        parseSpiritLevel(q, objectJson);
        parseEnchantFilters(q, objectJson);
        parseStageConstraints(q, objectJson);
        // tags etc.
        if (objectJson.has("tags") && objectJson.get("tags").isJsonArray()) {
            // A tags value that is not an array is ignored, leaving tags as the definition starts
            // them.
            q.tags = new ArrayList<>();
            for (JsonElement e : objectJson.getAsJsonArray("tags")) q.tags.add(e.getAsString());
        }
        // A missing amount is 0, and negative amounts clamp to 0.
        q.amount = objectJson.has("amount") ? Math.max(0, objectJson.get("amount").getAsInt()) : 0;
        q.rewards = objectJson.has("rewards") ? parseRewards(objectJson.getAsJsonObject("rewards")) : new QuestRewardSet();
        q.subordinate = objectJson.has("subordinate") ? QuestSubordinateMode.fromString(objectJson.get("subordinate").getAsString()) : QuestSubordinateMode.NONE;
        // subordinate_rewards goes through the reduced parser that reads only commands and skills,
        // so xp, re or items there are dropped.
        q.subordinateRewards = objectJson.has("subordinate_rewards") ? parseSubordinateRewards(objectJson.getAsJsonObject("subordinate_rewards")) : new QuestRewardSet();
        // Cooldown is only touched when present; any value below -1 is raised to -1, so -5 becomes
        // -1.
        if (objectJson.has("cooldown")) {
            q.cooldownSeconds = objectJson.get("cooldown").getAsInt();
            if (q.cooldownSeconds < -1) q.cooldownSeconds = -1;
        }
        // This runs after amount is parsed, so it overrides any amount the JSON gives.
        if (q.creator == QuestObjectiveType.MASTER) {
            q.amount = 0; // keep MASTER invariant
        }

        return q;
    }

    /** One race-prestige pack → N QuestDefinitions */
    public static List<QuestDefinition> parseRacePack(ResourceLocation fileId, JsonObject root) {
        // Two segments are enough here because only the file name is read from the path.
        String[] toks = fileId.getPath().split("/");
        if (toks.length < 2) {
            throw new IllegalStateException("Bad path");
        }

        // Derive race id from explicit race_id, or file path
        String file = toks[toks.length - 1];
        // Strips a .json extension when the path carries one, so the remaining name can be split
        // into a race id.
        if (file.endsWith(".json")) file = file.substring(0, file.length() - 5);

        final ResourceLocation raceId;
        if (root.has("race_id")) {
            raceId = ResourceLocation.parse(root.get("race_id").getAsString());
        } else {
            // Splits at the first underscore: example_high_orc becomes example:high_orc. With no
            // underscore, or one at index 0, the whole name becomes the path under the file's own
            // namespace.
            int underscore = file.indexOf('_');
            if (underscore > 0) {
                raceId = ResourceLocation.fromNamespaceAndPath(file.substring(0, underscore), file.substring(underscore + 1));
            } else {
                raceId = ResourceLocation.fromNamespaceAndPath(fileId.getNamespace(), file);
            }
        }

        // Disabled races produce no quests and register no metadata.
        if (!STExtarsStorage.Quests.isRacePrestigeEnabled(raceId)) {
            // Returning before registration leaves the metadata registry untouched for a disabled
            // race.
            return List.of();
        }

        // Lore/start/completed messages
        RacePrestigeText lore      = readText(root.has("lore_message")      ? root.getAsJsonObject("lore_message")      : null);
        RacePrestigeText start     = readText(root.has("start_message")     ? root.getAsJsonObject("start_message")     : null);
        RacePrestigeText completed = readText(root.has("completed_message") ? root.getAsJsonObject("completed_message") : null);
        // An absent soul_grade means 0, and negative values clamp to 0.
        int soulGrade = root.has("soul_grade") ? Math.max(0, root.get("soul_grade").getAsInt()) : 0;
        // Registration happens before the quests array is checked, so a pack without quests still
        // registers its texts before the exception below is thrown.
        try {
            RacePrestigeMetadataRegistry.INSTANCE.registerRaceMeta(raceId, lore, start, completed, soulGrade);
        } catch (Throwable ignored) {
            // Metadata registration failures are ignored.
        }

        // Quests array -> one QuestDefinition per entry
        if (!root.has("quests") || !root.get("quests").isJsonArray()) {
            throw new IllegalStateException("race prestige pack missing 'quests'");
        }
        List<QuestDefinition> out = new ArrayList<>();

        // index counts array positions, so every id depends on entry order; inserting or
        // reordering entries shifts the ids of all entries after the change.
        int index = 0;
        for (JsonElement el : root.getAsJsonArray("quests")) {
            // Each entry must be a JSON object; getAsJsonObject throws otherwise.
            JsonObject entry = el.getAsJsonObject();
            QuestDefinition d = new QuestDefinition();
            // Category, rarity, prestige and race are fixed for the whole pack; unlike parseQuest,
            // entries cannot set their own rarity.
            d.category  = QuestCategory.RACE_PRESTIGE;
            d.rarity    = QuestRarity.NOVICE;
            d.prestige  = 0;
            d.race      = raceId;

            // objective type — Race-prestige `creator` is REQUIRED (from JSON).
            d.creator = QuestObjectiveType.fromString(getRequiredString(entry, "creator"));

            // display name — "name" if given, else "<creator> <type>"
            String typeLabel = "";
            if (entry.has("type")) {
                // An array type labels the quest Group; any other type is read with getAsString.
                typeLabel = entry.get("type").isJsonArray() ? "Group" : entry.get("type").getAsString();
            }
            // Example: no name, creator MASTER and type minecraft:cow give the name master
            // minecraft:cow; without a type the name is the lowercased creator followed by a
            // trailing space.
            d.name = (entry.has("name")) ? entry.get("name").getAsString() : d.creator.name().toLowerCase(Locale.ROOT) + " " + typeLabel;

            // Same helper order as parseQuest, with creator already set above so the
            // creator-dependent helpers see it.
            parseTypeOrCategory(d, entry);
            parseDamageTypes(d, entry);
            parseSpiritLevel(d, entry);
            parseEnchantFilters(d, entry);
            parseStageConstraints(d, entry);
            if (entry.has("tags") && entry.get("tags").isJsonArray()) {
                d.tags = new ArrayList<>();
                for (JsonElement t : entry.getAsJsonArray("tags")) d.tags.add(t.getAsString());
            }
            // stat_first (optional)
            if (entry.has("stat_first")) d.statFirst = entry.get("stat_first").getAsBoolean();
            d.amount = entry.has("amount") ? Math.max(0, entry.get("amount").getAsInt()) : 0;
            if (d.creator == QuestObjectiveType.MASTER) {
                d.amount = 0; // keep MASTER invariant
            }
            d.rewards = entry.has("rewards") ? parseRewards(entry.getAsJsonObject("rewards")) : new QuestRewardSet();
            d.subordinate = entry.has("subordinate") ? QuestSubordinateMode.fromString(entry.get("subordinate").getAsString()) : QuestSubordinateMode.NONE;
            d.subordinateRewards = entry.has("subordinate_rewards") ? parseSubordinateRewards(entry.getAsJsonObject("subordinate_rewards")) : new QuestRewardSet();
            if (entry.has("cooldown")) {
                d.cooldownSeconds = entry.get("cooldown").getAsInt();
                if (d.cooldownSeconds < -1) d.cooldownSeconds = -1;
            }

            // Stable id: race_<ns>_<path>_<index>
            String ns = raceId.getNamespace();
            // Only slashes are replaced, and the result is not passed through sanitize.
            String pathSlug = raceId.getPath().replace('/', '_');
            // Example: the second entry for race example:goblin gets race_example_goblin_1,
            // regardless of its creator or type.
            String derivedPath = "race_" + ns + "_" + pathSlug + "_" + index;
            index++;
            // The id uses the pack file's namespace, not the race's.
            d.id = ResourceLocation.fromNamespaceAndPath(fileId.getNamespace(), derivedPath);

            out.add(d);
        }
        return out;
    }

    /* ===================== helpers ===================== */

    /**
     * Reads the {@code type} JSON field into target ids or a mob category.
     *
     * <p>The {@code type} field can be a single string or an array of ids. Spirit-contract quests default
     * unqualified ids to Tensura, except "any". A single unqualified value naming a {@link MobCategory}
     * sets the quest's mob category.
     *
     * @param q the quest definition to populate
     * @param objectJson the quest JSON
     */
    private static void parseTypeOrCategory(QuestDefinition q, JsonObject objectJson) {
        if (!objectJson.has("type")) return;
        JsonElement typeElement = objectJson.get("type");
        // Array elements are never matched against MobCategory; each is parsed as an id, and a
        // malformed one throws instead of being logged as in the single-value path.
        if (typeElement.isJsonArray()) {
            for (JsonElement el : typeElement.getAsJsonArray()) {
                String raw = el.getAsString();
                // For SPIRIT_CONTRACT, every value except any or minecraft:any goes through
                // parseTensuraDefault; the any forms are parsed plainly.
                q.types.add(q.creator == QuestObjectiveType.SPIRIT_CONTRACT && !isMinecraftAny(raw)
                        ? TensuraQuestTargetIds.parseTensuraDefault(raw)
                        : ResourceLocation.parse(raw));
            }
            return;
        }
        String raw = typeElement.getAsString();
        if (q.creator == QuestObjectiveType.SPIRIT_CONTRACT && !isMinecraftAny(raw)) {
            q.types.add(TensuraQuestTargetIds.parseTensuraDefault(raw));
            return;
        }
        // Qualified ids are ResourceLocations (e.g. minecraft:cow)
        if (raw.contains(":")) {
            q.types.add(ResourceLocation.parse(raw));
            return;
        }
        // Try a MobCategory (case-insensitive), else parse as RL
        try {
            // Example: monster or Monster sets MobCategory.MONSTER and adds no type id.
            q.mobCategory = MobCategory.valueOf(raw.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            try {
                // ResourceLocation.parse gives an unqualified value the minecraft namespace, so
                // cow becomes minecraft:cow; a value with invalid characters throws and is only
                // logged here.
                q.types.add(ResourceLocation.parse(raw));
            } catch (Exception e) {
                LOGGER.warn("[STExtras] Unknown mob category or invalid type '{}'", raw);
            }
        }
    }

    /** Reads optional {@code damage_type} string or array into exact IDs or #tags. */
    private static void parseDamageTypes(QuestDefinition q, JsonObject objectJson) {
        if (!objectJson.has("damage_type")) return;
        JsonElement el = objectJson.get("damage_type");
        // Each array element goes through addDamageType, so the trim, blank and # rules apply per
        // entry.
        if (el.isJsonArray()) {
            JsonArray a = el.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) addDamageType(q, a.get(i).getAsString());
        } else {
            addDamageType(q, el.getAsString());
        }
    }

    /**
     * Blank entries are skipped after trimming; a leading # marks a tag and is stripped before
     * parsing, so #minecraft:is_fire adds minecraft:is_fire to damageTypeTags.
     */
    private static void addDamageType(QuestDefinition q, String raw) {
        String s = raw.trim();
        if (s.isEmpty()) return;
        if (s.charAt(0) == '#') {
            q.damageTypeTags.add(ResourceLocation.parse(s.substring(1)));
        } else {
            q.damageTypes.add(ResourceLocation.parse(s));
        }
    }

    /** Reads ENCHANT filters: items, enchantments and level bounds. */
    private static void parseEnchantFilters(QuestDefinition q, JsonObject objectJson) {
        // Only ENCHANT quests read these keys, which lets parseSpiritLevel give level a different
        // meaning for SPIRIT_CONTRACT.
        if (q.creator != QuestObjectiveType.ENCHANT) return;
        parseResourceList(objectJson, "item", q.enchantItems);
        parseResourceList(objectJson, "enchantment", q.enchantments);
        // level, lvl and enchantment_level are aliases checked in that order; the first present
        // one sets both bounds to one exact level, clamped to at least 1.
        if (objectJson.has("level")) {
            int level = Math.max(1, objectJson.get("level").getAsInt());
            q.minEnchantLevel = level;
            q.maxEnchantLevel = level;
        } else if (objectJson.has("lvl")) {
            int level = Math.max(1, objectJson.get("lvl").getAsInt());
            q.minEnchantLevel = level;
            q.maxEnchantLevel = level;
        } else if (objectJson.has("enchantment_level")) {
            int level = Math.max(1, objectJson.get("enchantment_level").getAsInt());
            q.minEnchantLevel = level;
            q.maxEnchantLevel = level;
        }
        // Explicit min and max keys are read after the exact level, so they override it; level 3
        // with max_level 5 gives the range 3 to 5.
        if (objectJson.has("min_level")) {
            q.minEnchantLevel = Math.max(1, objectJson.get("min_level").getAsInt());
        } else if (objectJson.has("min_lvl")) {
            q.minEnchantLevel = Math.max(1, objectJson.get("min_lvl").getAsInt());
        } else if (objectJson.has("min_enchantment_level")) {
            q.minEnchantLevel = Math.max(1, objectJson.get("min_enchantment_level").getAsInt());
        }
        if (objectJson.has("max_level")) {
            q.maxEnchantLevel = Math.max(1, objectJson.get("max_level").getAsInt());
        } else if (objectJson.has("max_lvl")) {
            q.maxEnchantLevel = Math.max(1, objectJson.get("max_lvl").getAsInt());
        } else if (objectJson.has("max_enchantment_level")) {
            q.maxEnchantLevel = Math.max(1, objectJson.get("max_enchantment_level").getAsInt());
        }
        // A crossed range is fixed by raising max to min, so min_level 4 with max_level 2 becomes
        // 4 to 4; the check is skipped while either bound is negative.
        if (q.minEnchantLevel >= 0 && q.maxEnchantLevel >= 0 && q.maxEnchantLevel < q.minEnchantLevel) {
            q.maxEnchantLevel = q.minEnchantLevel;
        }
    }

    /**
     * Accepts a single id string or an array of them and appends to the given list; an invalid id
     * throws.
     */
    private static void parseResourceList(JsonObject objectJson, String field, List<ResourceLocation> out) {
        if (!objectJson.has(field)) return;
        JsonElement el = objectJson.get(field);
        if (el.isJsonArray()) {
            JsonArray a = el.getAsJsonArray();
            for (JsonElement entry : a) {
                out.add(ResourceLocation.parse(entry.getAsString()));
            }
        } else {
            out.add(ResourceLocation.parse(el.getAsString()));
        }
    }

    /**
     * Reads a spirit-contract quest's optional {@code "level"} selector; unqualified values default
     * to the Tensura namespace.
     */
    private static void parseSpiritLevel(QuestDefinition q, JsonObject objectJson) {
        if (q.creator != QuestObjectiveType.SPIRIT_CONTRACT) return;
        // level is read as a string id here, so a numeric level is taken as its text.
        if (objectJson.has("level")) {
            q.spiritLevel = TensuraQuestTargetIds.parseTensuraDefault(objectJson.get("level").getAsString());
        }
    }

    /**
     * Reads optional stage gates. The {@code "stage"} key sets an exact stage;
     * {@code min_stage}/{@code max_stage} give a range. Unset bounds are -1.
     */
    private static void parseStageConstraints(QuestDefinition q, JsonObject objectJson) {
        // Both bounds reset to -1 on every call, so nothing set on the definition beforehand
        // survives.
        q.minStage = -1;
        q.maxStage = -1;
        // stage wins outright and the early return skips min_stage and max_stage; negative values
        // clamp to 0.
        if (objectJson.has("stage")) {
            int stage = Math.max(0, objectJson.get("stage").getAsInt());
            q.minStage = stage;
            q.maxStage = stage;
            return;
        }
        if (objectJson.has("min_stage")) q.minStage = Math.max(0, objectJson.get("min_stage").getAsInt());
        if (objectJson.has("max_stage")) q.maxStage = Math.max(0, objectJson.get("max_stage").getAsInt());
        // A crossed range is fixed by raising max, so min_stage 5 with max_stage 2 gives 5 to 5.
        if (q.minStage >= 0 && q.maxStage >= 0 && q.maxStage < q.minStage) {
            q.maxStage = q.minStage;
        }
    }

    /** Rewards block → QuestRewardSet (xp, re, commands, items, skills). */
    private static QuestRewardSet parseRewards(JsonObject o) {
        QuestRewardSet rs = new QuestRewardSet();
        // xp and re clamp to 0 from below; absent keys keep QuestRewardSet's own defaults.
        if (o.has("xp")) rs.xp = Math.max(0, o.get("xp").getAsInt());
        if (o.has("re")) rs.re = Math.max(0, o.get("re").getAsInt());
        parseRewardCommands(o, rs);
        if (o.has("items")) {
            rs.items = new ArrayList<>();
            JsonArray arr = o.getAsJsonArray("items");
            for (JsonElement e : arr) {
                // Each item must be an object with an id; count defaults to 1, and anything below
                // 1 becomes 1.
                JsonObject io = e.getAsJsonObject();
                QuestRewardItem it = new QuestRewardItem();
                it.id = getRequiredResourceLocation(io, "id");
                it.count = Math.max(1, io.has("count") ? io.get("count").getAsInt() : 1);
                rs.items.add(it);
            }
        }
        parseRewardSkills(o, rs);
        return rs;
    }

    /**
     * Builds a reward set from commands and skills only, with no xp, re or items.
     */
    private static QuestRewardSet parseSubordinateRewards(JsonObject o) {
        QuestRewardSet rs = new QuestRewardSet();
        parseRewardCommands(o, rs);
        parseRewardSkills(o, rs);
        return rs;
    }

    /**
     * Each element must be a string; a present commands key always gets a new list.
     */
    private static void parseRewardCommands(JsonObject o, QuestRewardSet rs) {
        if (!o.has("commands")) return;
        rs.commands = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray("commands")) rs.commands.add(e.getAsString());
    }

    private static void parseRewardSkills(JsonObject o, QuestRewardSet rs) {
        if (!o.has("skills")) return;
        rs.skills = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray("skills")) {
            JsonObject so = e.getAsJsonObject();
            QuestRewardSkill sk = new QuestRewardSkill();
            sk.id = getRequiredResourceLocation(so, "id");
            // mastery clamps to at least 0.0.
            if (so.has("mastery")) sk.mastery = Math.max(0D, so.get("mastery").getAsDouble());
            // remove_time takes precedence over its alias duration_ticks; both clamp to at least
            // -1.
            if (so.has("remove_time")) sk.removeTime = Math.max(-1, so.get("remove_time").getAsInt());
            else if (so.has("duration_ticks")) sk.removeTime = Math.max(-1, so.get("duration_ticks").getAsInt());
            if (so.has("no_magicule_cost")) sk.noMagiculeCost = so.get("no_magicule_cost").getAsBoolean();
            rs.skills.add(sk);
        }
    }

    /**
     * A missing message object yields null, while missing fields inside one become empty strings.
     */
    private static RacePrestigeText readText(JsonObject o) {
        if (o == null) return null;
        String title    = o.has("title")    ? o.get("title").getAsString()    : "";
        String subtitle = o.has("subtitle") ? o.get("subtitle").getAsString() : "";
        String chat     = o.has("chat")     ? o.get("chat").getAsString()     : "";
        return new RacePrestigeText(title, subtitle, chat);
    }

    /**
     * Both required-field readers throw IllegalStateException naming the key, and parseQuest and
     * parseRacePack let it propagate.
     */
    private static String getRequiredString(JsonObject o, String key) {
        if (!o.has(key)) throw new IllegalStateException("Missing '" + key + "'");
        return o.get(key).getAsString();
    }

    private static ResourceLocation getRequiredResourceLocation(JsonObject o, String key) {
        if (!o.has(key)) throw new IllegalStateException("Missing '" + key + "'");
        return ResourceLocation.parse(o.get(key).getAsString());
    }

    /**
     * Turns colons, slashes and spaces into underscores so the derived id is one path segment;
     * uppercase letters and other characters pass through unchanged.
     */
    private static String sanitize(String s) {
        return s.replace(':', '_').replace('/', '_').replace(' ', '_');
    }

    /**
     * Matches only the bare and minecraft-qualified spellings; a value such as foo:any does not
     * match.
     */
    private static boolean isMinecraftAny(String raw) {
        return "minecraft:any".equals(raw) || "any".equals(raw);
    }
    /**
     * Static helpers only, so the class has no instances.
     */
    private QuestDefinitionJsonParser() {}
}
