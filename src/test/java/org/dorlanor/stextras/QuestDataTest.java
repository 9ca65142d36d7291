package org.dorlanor.stextras;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import host.GameStart;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Items;
import org.dorlanor.stextras.config.STPrestigeConfig;
import org.dorlanor.stextras.quest.codec.QuestDefinitionJsonParser;
import org.dorlanor.stextras.quest.codec.QuestDefinitionValidator;
import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.quest.definition.QuestDefinition;
import org.dorlanor.stextras.quest.definition.QuestRarity;
import org.dorlanor.stextras.quest.registry.QuestRegistry;
import org.dorlanor.stextras.quest.registry.RacePrestigeMetadataRegistry;
import org.dorlanor.stextras.quest.schedule.QuestSchedule;
import org.dorlanor.stextras.quest.schedule.QuestScheduleSavedData;
import org.dorlanor.stextras.registary.race.STExtrasRaces;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.storage.player.ISTExtrasPlayer;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;
import org.dorlanor.stextras.utils.PrestigeUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Q1 quest definitions from data packs, Q2 assignment on join and rewards; the parser, validator and boost rules. */
class QuestDataTest {
    private static GameStart game;

    @BeforeAll
    static void installPack() throws Exception {
        game = TestGame.boot();
        QuestPack.install(game);
    }

    @AfterAll
    static void removePack() throws Exception {
        QuestPack.uninstall(game);
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(QuestPack.NS, path);
    }

    private static QuestDefinition parse(String path, String json) {
        return QuestDefinitionJsonParser.parseQuest(id(path), JsonParser.parseString(json).getAsJsonObject());
    }

    @Test
    void q1PackLoadsOnReloadAndAtServerStartSkippingTheInvalidFile() throws Exception {
        QuestRegistry registry = QuestRegistry.INSTANCE;
        assertEquals(QuestCategory.DAILY, registry.byId(id("daily_novice_zombies")).category);
        assertEquals(QuestRarity.ADEPT, registry.byId(id("weekly_adept_stone")).rarity);
        assertEquals(1, registry.byId(id("required_1_novice_iron")).prestige);
        assertEquals(3600, registry.byId(id("repeatable_novice_cows")).cooldownSeconds);
        assertEquals("Pig Friend", registry.byId(id("race_stextras_divine_kobold_1")).name);
        assertTrue(registry.requiredForPrestige(1).contains(registry.byId(id("required_1_novice_iron"))));
        assertNull(registry.byId(id("daily_novice_broken")), "the invalid file is skipped");
        ResourceLocation kobold = ResourceLocation.parse("stextras:divine_kobold");
        assertEquals(30, RacePrestigeMetadataRegistry.INSTANCE.soulGradeReward(kobold));
        assertEquals("Trial Begins", RacePrestigeMetadataRegistry.INSTANCE.start(kobold).orElseThrow().title);

        Path extra = QuestPack.DIR.resolve("data/cmdtest/st_quests/weekly/master/dragon.json");
        Files.createDirectories(extra.getParent());
        Files.writeString(extra, "{\"name\": \"Dragon\", \"creator\": \"kill\", \"type\": \"minecraft:zombie\", \"amount\": 1}",
                StandardCharsets.UTF_8);
        game.stopServer();
        game.startServer();
        Files.delete(extra);
        assertEquals(QuestRarity.MASTER, QuestRegistry.INSTANCE.byId(id("weekly_master_dragon")).rarity);
        assertNotNull(QuestRegistry.INSTANCE.byId(id("daily_novice_zombies")));
        assertNull(QuestRegistry.INSTANCE.byId(id("daily_novice_broken")));
    }

    @Test
    void q2JoinAssignsScheduledRepeatableAndRaceQuestsAndCompletionGrantsRewards() {
        STPrestigeConfig config = PrestigeUtils.CONFIG_PRESTIGE;
        boolean immediate = config.ImmediateRaceQuests;
        QuestSchedule schedule = QuestScheduleSavedData.get(game.server).schedule();
        String counts = schedule.dailyCount + " " + schedule.weeklyCount;
        config.ImmediateRaceQuests = true;
        game.type("/stextras schedule count set both 1 1");
        ServerPlayer alex = new ServerPlayer(game.server, game.server.overworld(),
                new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Alex".getBytes(StandardCharsets.UTF_8)), "Alex"));
        try {
            RaceAPI.getRaceFrom(alex).setRace(STExtrasRaces.DIVINE_KOBOLD.get().createDefaultInstance(), false);
            TensuraStorages.getPlayerDataFrom(alex).setResetCounter(2);
            ((ISTExtrasPlayer) alex).addLockedSkill(ResourceLocation.parse("stextras:imitator"));
            game.server.getPlayerList().placeNewPlayer(alex);

            STExtrasQuestStorage store = STExtarsStorage.quests(alex);
            assertEquals(1, store.active(QuestCategory.DAILY).size());
            assertEquals(1, store.active(QuestCategory.WEEKLY).size());
            assertTrue(store.active(QuestCategory.REPEATABLE).contains(id("repeatable_novice_cows")));
            assertEquals(Set.of(id("race_stextras_divine_kobold_0"), id("race_stextras_divine_kobold_1")),
                    Set.copyOf(store.active(QuestCategory.RACE_PRESTIGE)));
            assertTrue(SkillAPI.getSkillsFrom(alex).getSkill(ResourceLocation.parse("stextras:imitator")).isPresent(),
                    "the player's own locked skill is granted on join");

            game.type("/stextras quests manage complete player Alex cmdtest:daily_novice_zombies");
            assertTrue(store.completed(QuestCategory.DAILY).contains(id("daily_novice_zombies")));
            assertEquals(2, alex.getInventory().countItem(Items.DIAMOND));
            assertEquals(10, alex.totalExperience);
            assertEquals(22, ((ISTExtrasPlayer) alex).getReincarnationEssence(), "20 boosted by 5% for each of 2 resets");
            assertEquals(3, ((ISTExtrasPlayer) alex).getSoulGrade(), "the reward command ran");
        } finally {
            game.server.getPlayerList().remove(alex);
            config.ImmediateRaceQuests = immediate;
            game.type("/stextras schedule count set both " + counts);
        }
    }

    @Test
    void parserDerivesIdsFromPathsAndClampsValues() {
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

        QuestDefinition nested = parse("daily/expert/caves/deep", "{\"name\": \"D\", \"creator\": \"enchant\", \"min_level\": 5,"
                + " \"max_level\": 2, \"stage\": 3, \"min_stage\": 1, \"damage_type\": [\"#minecraft:is_fire\", \" \"]}");
        assertEquals(id("daily_expert_deep"), nested.id);
        assertEquals(5, nested.minEnchantLevel);
        assertEquals(5, nested.maxEnchantLevel);
        assertEquals(3, nested.minStage);
        assertEquals(3, nested.maxStage);
        assertEquals(List.of(ResourceLocation.parse("minecraft:is_fire")), nested.damageTypeTags);
        assertTrue(nested.damageTypes.isEmpty());
        assertEquals(0, parse("weekly/master/m", "{\"name\": \"M\", \"creator\": \"master\", \"amount\": 9}").amount);

        JsonObject pack = JsonParser.parseString("{\"soul_grade\": -4, \"quests\": [{\"creator\": \"kill\", \"type\": \"minecraft:cow\"},"
                + " {\"creator\": \"breed\", \"type\": \"minecraft:pig\", \"stat_first\": true}]}").getAsJsonObject();
        List<QuestDefinition> race = QuestDefinitionJsonParser.parseRacePack(id("race_prestige/stextras_divine_fox"), pack);
        ResourceLocation fox = ResourceLocation.parse("stextras:divine_fox");
        assertEquals(List.of(id("race_stextras_divine_fox_0"), id("race_stextras_divine_fox_1")), race.stream().map(q -> q.id).toList());
        assertEquals(fox, race.get(0).race);
        assertEquals("kill minecraft:cow", race.get(0).name);
        assertTrue(race.get(1).statFirst);
        assertEquals(0, RacePrestigeMetadataRegistry.INSTANCE.soulGradeReward(fox));
    }

    @Test
    void parserRejectsMalformedFiles() {
        String ok = "{\"name\": \"N\", \"creator\": \"kill\"}";
        assertEquals("Missing 'creator'", assertThrows(IllegalStateException.class,
                () -> parse("daily/novice/a", "{\"name\": \"N\"}")).getMessage());
        assertEquals("Missing 'name'", assertThrows(IllegalStateException.class,
                () -> parse("daily/novice/a", "{\"creator\": \"kill\"}")).getMessage());
        assertThrows(IllegalStateException.class, () -> parse("daily/a", ok));
        assertThrows(IllegalArgumentException.class, () -> parse("monthly/novice/a", ok));
        assertThrows(IllegalArgumentException.class, () -> parse("daily/legendary/a", ok));
        assertThrows(IllegalArgumentException.class, () -> parse("daily/novice/a", "{\"name\": \"N\", \"creator\": \"fly\"}"));
        assertThrows(NumberFormatException.class, () -> parse("required/one/novice/a", ok));
        assertEquals("Missing 'id'", assertThrows(IllegalStateException.class, () -> parse("daily/novice/a",
                "{\"name\": \"N\", \"creator\": \"kill\", \"rewards\": {\"items\": [{\"count\": 2}]}}")).getMessage());
        assertThrows(IllegalStateException.class, () -> QuestDefinitionJsonParser.parseRacePack(
                id("race_prestige/stextras_kobold"), JsonParser.parseString("{\"soul_grade\": 1}").getAsJsonObject()));
    }

    @Test
    void validatorChecksTargetsAgainstTheRegistries() {
        String base = "{\"name\": \"N\", \"amount\": 1, ";
        assertTrue(QuestDefinitionValidator.validate(parse("daily/novice/a", base + "\"creator\": \"kill\", \"type\": \"minecraft:zombie\"}")));
        assertFalse(QuestDefinitionValidator.validate(parse("daily/novice/a", base + "\"creator\": \"kill\", \"type\": [\"minecraft:zombie\", \"minecraft:dragon\"]}")));
        assertTrue(QuestDefinitionValidator.validate(parse("daily/novice/a", base + "\"creator\": \"kill\", \"type\": \"minecraft:any\"}")));
        assertTrue(QuestDefinitionValidator.validate(parse("daily/novice/a", base + "\"creator\": \"mine\", \"type\": \"minecraft:diamond\"}")));
        assertFalse(QuestDefinitionValidator.validate(parse("daily/novice/a", base + "\"creator\": \"craft\", \"type\": \"minecraft:nothing\"}")));
        assertFalse(QuestDefinitionValidator.validate(parse("daily/novice/a", base + "\"creator\": \"cook\"}")));
        assertTrue(QuestDefinitionValidator.validate(parse("daily/novice/a", base + "\"creator\": \"spell_binding\", \"type\": \"stextras:keen_nose\"}")));
        assertFalse(QuestDefinitionValidator.validate(parse("daily/novice/a", base + "\"creator\": \"spell_binding\", \"type\": \"stextras:nothing\"}")));
        assertTrue(QuestDefinitionValidator.validate(parse("daily/novice/a", base + "\"creator\": \"ep_reach\"}")));
        assertFalse(QuestDefinitionValidator.validate(parse("daily/novice/a", base + "\"creator\": \"ep_reach\", \"type\": \"minecraft:zombie\"}")));
        assertTrue(QuestDefinitionValidator.validate(parse("race_prestige/stextras/kobold/a", base + "\"creator\": \"kill\", \"type\": \"minecraft:cow\"}")));
        assertFalse(QuestDefinitionValidator.validate(parse("race_prestige/stextras/nobody/a", base + "\"creator\": \"kill\", \"type\": \"minecraft:cow\"}")));

        QuestDefinition repeatable = parse("repeatable/novice/a", base + "\"creator\": \"kill\", \"type\": \"minecraft:cow\"}");
        repeatable.cooldownSeconds = -30;
        assertTrue(QuestDefinitionValidator.validate(repeatable));
        assertEquals(-1, repeatable.cooldownSeconds);
    }

    @Test
    void essenceRewardBoostFollowsPrestigeAndCategoryFlags() {
        STPrestigeConfig config = PrestigeUtils.CONFIG_PRESTIGE;
        assertEquals(20, STExtarsStorage.Player.GetREBoosted(0, 20, QuestCategory.DAILY));
        assertEquals(30, STExtarsStorage.Player.GetREBoosted(10, 20, QuestCategory.WEEKLY));
        assertEquals(20, STExtarsStorage.Player.GetREBoosted(10, 20, QuestCategory.REQUIRED), "required is off by default");
        assertEquals(20, STExtarsStorage.Player.GetREBoosted(10, 20, QuestCategory.RACE_PRESTIGE), "race prestige is never boosted");
        assertEquals(0, STExtarsStorage.Player.GetREBoosted(10, 0, QuestCategory.DAILY));
        double amount = config.questREBoostAmount;
        config.questREBoostAmount = 0.25;
        try {
            assertEquals(35, STExtarsStorage.Player.GetREBoosted(3, 20, QuestCategory.DAILY));
            config.questREBoost = false;
            assertEquals(20, STExtarsStorage.Player.GetREBoosted(3, 20, QuestCategory.DAILY));
        } finally {
            config.questREBoost = true;
            config.questREBoostAmount = amount;
        }
    }
}
