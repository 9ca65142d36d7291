/*
 * Checks how the cmdtest pack's definitions load, what a joining player receives, and what
 * completing a quest pays. The first test reads the fields the registry derives from each path and
 * file, then restarts the server to show that the pack also loads at startup. The second test
 * creates a second player with a race, a reset count and a locked skill, joins it to the server,
 * and checks its assigned quests and the rewards of one completion. Config and schedule counts
 * changed here are put back in finally.
 */
package org.dorlanor.stextras;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import org.dorlanor.stextras.config.STPrestigeConfig;
import org.dorlanor.stextras.quest.definition.QuestCategory;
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
import org.junit.jupiter.api.Test;

/** Quest definitions from the data pack (reload and server start), assignment on join and completion rewards. */
class QuestPackTest extends QuestPack {
    @Test
    void q1PackLoadsOnReloadAndAtServerStartSkippingTheInvalidFile() throws Exception {
        QuestRegistry registry = QuestRegistry.INSTANCE;
        // Category, rarity and prestige come from the path segments, and the cooldown and name
        // come from the file itself.
        assertEquals(QuestCategory.DAILY, registry.byId(id("daily_novice_zombies")).category);
        assertEquals(QuestRarity.ADEPT, registry.byId(id("weekly_adept_stone")).rarity);
        assertEquals(1, registry.byId(id("required_1_novice_iron")).prestige);
        assertEquals(3600, registry.byId(id("repeatable_novice_cows")).cooldownSeconds);
        assertEquals("Pig Friend", registry.byId(id("race_stextras_divine_kobold_1")).name);
        assertTrue(registry.requiredForPrestige(1).contains(registry.byId(id("required_1_novice_iron"))));
        assertNull(registry.byId(id("daily_novice_broken")), "the invalid file is skipped");
        ResourceLocation kobold = ResourceLocation.parse("stextras:divine_kobold");
        // Race pack metadata is kept in its own registry, keyed by the race id.
        assertEquals(30, RacePrestigeMetadataRegistry.INSTANCE.soulGradeReward(kobold));
        assertEquals("Trial Begins", RacePrestigeMetadataRegistry.INSTANCE.start(kobold).orElseThrow().title);

        Path extra = QuestPack.DIR.resolve("data/cmdtest/st_quests/weekly/master/dragon.json");
        Files.createDirectories(extra.getParent());
        Files.writeString(extra, "{\"name\": \"Dragon\", \"creator\": \"kill\", \"type\": \"minecraft:zombie\", \"amount\": 1}",
                StandardCharsets.UTF_8);
        // The file is written just before the restart and deleted right after it, so it can only
        // be registered through loading at startup, not through a reload.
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
        // The setting and the schedule counts are saved to be restored in finally.
        boolean immediate = config.ImmediateRaceQuests;
        QuestSchedule schedule = QuestScheduleSavedData.get(game.server).schedule();
        String counts = schedule.dailyCount + " " + schedule.weeklyCount;
        config.ImmediateRaceQuests = true;
        // One daily and one weekly pick, so the join assertions can expect exactly one of each.
        game.type("/stextras schedule count set both 1 1");
        // Uses the offline-mode UUID derived from the name, and the name the pack's reward command
        // targets.
        ServerPlayer alex = new ServerPlayer(game.server, game.server.overworld(),
                new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Alex".getBytes(StandardCharsets.UTF_8)), "Alex"));
        try {
            // Race, reset count and locked skill are set before the join, so the join handling
            // sees them.
            RaceAPI.getRaceFrom(alex).setRace(STExtrasRaces.DIVINE_KOBOLD.get().createDefaultInstance(), false);
            TensuraStorages.getPlayerDataFrom(alex).setResetCounter(2);
            ((ISTExtrasPlayer) alex).addLockedSkill(ResourceLocation.parse("stextras:imitator"));
            // Joining the server assigns the scheduled, repeatable and race quests.
            game.server.getPlayerList().placeNewPlayer(alex);

            STExtrasQuestStorage store = STExtarsStorage.quests(alex);
            // Both race quests are active at join because ImmediateRaceQuests is on.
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
            // The boost is 5 percent per reset: 20 * (1 + 0.05 * 2) = 22.
            assertEquals(22, ((ISTExtrasPlayer) alex).getReincarnationEssence(), "20 boosted by 5% for each of 2 resets");
            assertEquals(3, ((ISTExtrasPlayer) alex).getSoulGrade(), "the reward command ran");
        } finally {
            // The player is removed from the list whether or not the asserts pass, and the saved
            // counts are typed back in as daily then weekly.
            game.server.getPlayerList().remove(alex);
            config.ImmediateRaceQuests = immediate;
            game.type("/stextras schedule count set both " + counts);
        }
    }
}
