/*
 * Feeds JSON strings straight into the quest parser and validator, without a datapack, and checks
 * the essence reward boost against the prestige config. Parsing turns a file path into the quest's
 * id, category, prestige and rarity, and clamps or normalises numeric fields. The error tests pin
 * the exception type and, where given, the message. The boost test changes shared config fields
 * and puts them back in a finally block, so later tests see the defaults.
 */
package org.dorlanor.stextras;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.MobCategory;
import org.dorlanor.stextras.config.STPrestigeConfig;
import org.dorlanor.stextras.quest.codec.QuestDefinitionJsonParser;
import org.dorlanor.stextras.quest.codec.QuestDefinitionValidator;
import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.quest.definition.QuestDefinition;
import org.dorlanor.stextras.quest.definition.QuestRarity;
import org.dorlanor.stextras.quest.registry.RacePrestigeMetadataRegistry;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.utils.PrestigeUtils;
import org.junit.jupiter.api.Test;

/** The quest parser and validator rules and error paths, and the essence reward boost. */
class QuestRulesTest extends QuestPack {
    private static QuestDefinition parse(String path, String json) {
        // The id is made from the path, and the path's segments decide the category, prestige and
        // rarity.
        return QuestDefinitionJsonParser.parseQuest(id(path), JsonParser.parseString(json).getAsJsonObject());
    }

    @Test
    void parserDerivesIdsFromPathsAndClampsValues() {
        // Path required/3/adept gives prestige 3 and rarity adept. Type "monster" becomes a mob
        // category with no entity types. Negative amount and xp clamp to 0, cooldown -9 becomes
        // -1, and an item count of 0 is raised to 1.
        QuestDefinition required = parse("required/3/adept/goblin", "{\"name\": \"G\", \"creator\": \"KILL\", \"type\": \"monster\","
                + " \"amount\": -4, \"cooldown\": -9, \"rewards\": {\"xp\": -5, \"items\": [{\"id\": \"minecraft:diamond\", \"count\": 0}]}}");
        assertEquals(id("required_3_adept_goblin"), required.id);
        assertEquals(3, required.prestige);
        assertEquals(QuestRarity.ADEPT, required.rarity);
        assertEquals(MobCategory.MONSTER, required.mobCategory);
        assertTrue(required.types.isEmpty());
        assertEquals(0, required.amount);
        assertEquals(-1, required.cooldownSeconds);
        assertEquals(0, required.rewards.xp);
        assertEquals(1, required.rewards.items.get(0).count);

        // A max_level of 2 below min_level 5 is raised to 5. "stage" 3 sets both stage bounds and
        // overrides min_stage. A "#" entry becomes a damage type tag, and the blank entry is
        // dropped.
        QuestDefinition nested = parse("daily/expert/caves/deep", "{\"name\": \"D\", \"creator\": \"enchant\", \"min_level\": 5,"
                + " \"max_level\": 2, \"stage\": 3, \"min_stage\": 1, \"damage_type\": [\"#minecraft:is_fire\", \" \"]}");
        // The nested path keeps only the category, the rarity and the last segment, so "caves"
        // does not appear in the id.
        assertEquals(id("daily_expert_deep"), nested.id);
        assertEquals(5, nested.minEnchantLevel);
        assertEquals(5, nested.maxEnchantLevel);
        assertEquals(3, nested.minStage);
        assertEquals(3, nested.maxStage);
        assertEquals(List.of(ResourceLocation.parse("minecraft:is_fire")), nested.damageTypeTags);
        assertTrue(nested.damageTypes.isEmpty());
        // A master quest's amount of 9 comes out as 0.
        assertEquals(0, parse("weekly/master/m", "{\"name\": \"M\", \"creator\": \"master\", \"amount\": 9}").amount);

        JsonObject pack = JsonParser.parseString("{\"soul_grade\": -4, \"quests\": [{\"creator\": \"kill\", \"type\": \"minecraft:cow\"},"
                + " {\"creator\": \"breed\", \"type\": \"minecraft:pig\", \"stat_first\": true}]}").getAsJsonObject();
        // The race comes from the file name, stextras_divine_fox giving stextras:divine_fox. Each
        // quest gets the id suffix of its index and, with no name given, the name "creator type".
        List<QuestDefinition> race = QuestDefinitionJsonParser.parseRacePack(id("race_prestige/stextras_divine_fox"), pack);
        ResourceLocation fox = ResourceLocation.parse("stextras:divine_fox");
        assertEquals(List.of(id("race_stextras_divine_fox_0"), id("race_stextras_divine_fox_1")), race.stream().map(q -> q.id).toList());
        assertEquals(fox, race.get(0).race);
        assertEquals("kill minecraft:cow", race.get(0).name);
        assertTrue(race.get(1).statFirst);
        // The negative soul_grade ends up as 0 in the metadata registry.
        assertEquals(0, RacePrestigeMetadataRegistry.INSTANCE.soulGradeReward(fox));
    }

    @Test
    void parserRejectsMalformedFiles() {
        String ok = "{\"name\": \"N\", \"creator\": \"kill\"}";
        assertEquals("Missing 'creator'", assertThrows(IllegalStateException.class,
                () -> parse("daily/novice/a", "{\"name\": \"N\"}")).getMessage());
        assertEquals("Missing 'name'", assertThrows(IllegalStateException.class,
                () -> parse("daily/novice/a", "{\"creator\": \"kill\"}")).getMessage());
        // Without a rarity segment the parser throws IllegalStateException. An unknown category,
        // rarity or creator throws IllegalArgumentException, and a non-numeric prestige throws
        // NumberFormatException.
        assertThrows(IllegalStateException.class, () -> parse("daily/a", ok));
        assertThrows(IllegalArgumentException.class, () -> parse("monthly/novice/a", ok));
        assertThrows(IllegalArgumentException.class, () -> parse("daily/legendary/a", ok));
        assertThrows(IllegalArgumentException.class, () -> parse("daily/novice/a", "{\"name\": \"N\", \"creator\": \"fly\"}"));
        assertThrows(NumberFormatException.class, () -> parse("required/one/novice/a", ok));
        assertEquals("Missing 'id'", assertThrows(IllegalStateException.class, () -> parse("daily/novice/a",
                "{\"name\": \"N\", \"creator\": \"kill\", \"rewards\": {\"items\": [{\"count\": 2}]}}")).getMessage());
        // A race pack without a quests array is rejected.
        assertThrows(IllegalStateException.class, () -> QuestDefinitionJsonParser.parseRacePack(
                id("race_prestige/stextras_kobold"), JsonParser.parseString("{\"soul_grade\": 1}").getAsJsonObject()));
    }

    @Test
    void validatorChecksTargetsAgainstTheRegistries() {
        String base = "{\"name\": \"N\", \"amount\": 1, ";
        assertTrue(QuestDefinitionValidator.validate(parse("daily/novice/a", base + "\"creator\": \"kill\", \"type\": \"minecraft:zombie\"}")));
        // One unknown id in a type list fails the whole quest, while minecraft:any is accepted as
        // a type.
        assertFalse(QuestDefinitionValidator.validate(parse("daily/novice/a", base + "\"creator\": \"kill\", \"type\": [\"minecraft:zombie\", \"minecraft:dragon\"]}")));
        assertTrue(QuestDefinitionValidator.validate(parse("daily/novice/a", base + "\"creator\": \"kill\", \"type\": \"minecraft:any\"}")));
        assertTrue(QuestDefinitionValidator.validate(parse("daily/novice/a", base + "\"creator\": \"mine\", \"type\": \"minecraft:diamond\"}")));
        assertFalse(QuestDefinitionValidator.validate(parse("daily/novice/a", base + "\"creator\": \"craft\", \"type\": \"minecraft:nothing\"}")));
        // Cook needs a type, and ep_reach must have none.
        assertFalse(QuestDefinitionValidator.validate(parse("daily/novice/a", base + "\"creator\": \"cook\"}")));
        assertTrue(QuestDefinitionValidator.validate(parse("daily/novice/a", base + "\"creator\": \"spell_binding\", \"type\": \"stextras:keen_nose\"}")));
        assertFalse(QuestDefinitionValidator.validate(parse("daily/novice/a", base + "\"creator\": \"spell_binding\", \"type\": \"stextras:nothing\"}")));
        assertTrue(QuestDefinitionValidator.validate(parse("daily/novice/a", base + "\"creator\": \"ep_reach\"}")));
        assertFalse(QuestDefinitionValidator.validate(parse("daily/novice/a", base + "\"creator\": \"ep_reach\", \"type\": \"minecraft:zombie\"}")));
        // Under race_prestige the folders name a race, which must exist; kobold passes and nobody
        // fails.
        assertTrue(QuestDefinitionValidator.validate(parse("race_prestige/stextras/kobold/a", base + "\"creator\": \"kill\", \"type\": \"minecraft:cow\"}")));
        assertFalse(QuestDefinitionValidator.validate(parse("race_prestige/stextras/nobody/a", base + "\"creator\": \"kill\", \"type\": \"minecraft:cow\"}")));

        QuestDefinition repeatable = parse("repeatable/novice/a", base + "\"creator\": \"kill\", \"type\": \"minecraft:cow\"}");
        // Validation still passes and turns any negative cooldown into -1.
        repeatable.cooldownSeconds = -30;
        assertTrue(QuestDefinitionValidator.validate(repeatable));
        assertEquals(-1, repeatable.cooldownSeconds);
    }

    @Test
    void essenceRewardBoostFollowsPrestigeAndCategoryFlags() {
        STPrestigeConfig config = PrestigeUtils.CONFIG_PRESTIGE;
        // A first argument of 0 leaves 20 unboosted, while 10 on a weekly quest lifts it to 30; a
        // base of 0 stays 0.
        assertEquals(20, STExtarsStorage.Player.GetREBoosted(0, 20, QuestCategory.DAILY));
        assertEquals(30, STExtarsStorage.Player.GetREBoosted(10, 20, QuestCategory.WEEKLY));
        assertEquals(20, STExtarsStorage.Player.GetREBoosted(10, 20, QuestCategory.REQUIRED), "required is off by default");
        assertEquals(20, STExtarsStorage.Player.GetREBoosted(10, 20, QuestCategory.RACE_PRESTIGE), "race prestige is never boosted");
        assertEquals(0, STExtarsStorage.Player.GetREBoosted(10, 0, QuestCategory.DAILY));
        // The config is shared, so the amount is saved here and restored, along with the flag, in
        // the finally block.
        double amount = config.questREBoostAmount;
        config.questREBoostAmount = 0.25;
        try {
            // 20 × (1 + 3 × 0.25) = 35.
            assertEquals(35, STExtarsStorage.Player.GetREBoosted(3, 20, QuestCategory.DAILY));
            config.questREBoost = false;
            // With the boost flag off, the same call returns the base 20.
            assertEquals(20, STExtarsStorage.Player.GetREBoosted(3, 20, QuestCategory.DAILY));
        } finally {
            config.questREBoost = true;
            config.questREBoostAmount = amount;
        }
    }
}
