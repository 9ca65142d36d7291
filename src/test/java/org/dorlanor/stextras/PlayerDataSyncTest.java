/*
 * Checks that a player's stextras data survives a server restart and a respawn, and that the
 * client copies follow the server after each change. It also checks how soul grade levels are
 * derived from race rewards or from config. Snapshots combine the player sync tag with the quest
 * storage's network form, so a single tag equality covers both. Every test boots its own game and
 * ends by typing the RESET commands, which set essence and soul grade back to zero and clear both
 * lock lists.
 */
package org.dorlanor.stextras;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import host.GameStart;
import io.github.manasmods.manascore.config.ConfigRegistry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import org.dorlanor.stextras.config.STPrestigeConfig;
import org.dorlanor.stextras.net.C2S.OpenPrestigeScreenPacket;
import org.dorlanor.stextras.net.S2C.STExtrasPlayerStorageSync;
import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.quest.registry.QuestRegistry;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.storage.player.ISTExtrasPlayer;
import org.dorlanor.stextras.storage.player.client.ClientSTExtrasPlayerStorage;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;
import org.dorlanor.stextras.utils.PrestigeUtils;
import org.junit.jupiter.api.Test;

/** Persistence, client sync and soul grade levels. */
class PlayerDataSyncTest {
    static final String[] RESET = {"/stextras player essence set 0", "/stextras player soulgrade set 0",
            "/stextras player locked-skills clear", "/stextras player admin-locked-skills clear"};

    /**
     * Combines the tag the server sends to clients with the quest state under a "quests" key. Two
     * snapshots are then equal only when the player values and all quest sets, progress and
     * cooldowns match.
     */
    static CompoundTag snapshot(ServerPlayer player) {
        CompoundTag tag = STExtrasPlayerStorageSync.buildTagFrom((ISTExtrasPlayer) player);
        tag.put("quests", STExtarsStorage.quests(player).toNet());
        return tag;
    }

    static void reset(GameStart game) {
        for (String line : RESET) game.type(line);
    }

    @Test
    void playerDataAndQuestStateComeBackAfterRestartAndRespawn() throws Exception {
        GameStart game = TestGame.boot();
        PersistPack.install(game);
        try {
            game.type("/stextras player essence set 40");
            game.type("/stextras player soulgrade set 45");
            game.type("/stextras player locked-skills lock stextras:keen_nose");
            game.type("/stextras player admin-locked-skills lock stextras:blacksmith");
            // The daily/weekly picks depend on the soul grade: settle them for the new grade.
            game.type("/stextras schedule apply self");
            game.type("/stextras quests manage complete stxp:repeatable_novice_cows");
            game.type("/stextras quests manage complete stxp:daily_novice_b");
            CompoundTag before = snapshot(game.player);

            // A stop and start of the server reloads the player from saved data, so equality here
            // shows that every field was written and read back.
            game.stopServer();
            game.startServer();
            assertEquals(before, snapshot(game.player));

            // Respawn returns a new ServerPlayer object. It is stored back into game.player so the
            // snapshot and the later reset act on the live player, whose data must have been
            // copied across.
            game.player = game.server.getPlayerList().respawn(game.player, false);
            assertEquals(before, snapshot(game.player));
        } finally {
            reset(game);
        }
    }

    /** The local player's storage and quest caches hold the server's values (sent through the network stand-in). */
    static void assertClientMatches(GameStart game) {
        ServerPlayer player = game.player;
        ClientSTExtrasPlayerStorage client = STExtarsStorage.clientPlayer();
        assertEquals(STExtarsStorage.Player.getReincarnationEssence(player), client.getReincarnationEssence());
        assertEquals(STExtarsStorage.Player.getSoulGrade(player), client.getSoulGrade());
        assertEquals(STExtarsStorage.Player.getLockedSkills(player), client.getLockedSkills());
        assertEquals(STExtarsStorage.Player.getAdminLockedSkills(player), client.getAdminLockedSkills());
        STExtrasQuestStorage server = STExtarsStorage.quests(player);
        STExtrasQuestStorage quests = STExtarsStorage.clientQuests();
        // Each category is compared on its own, with its name as the message, so a failure points
        // to the category that differs.
        for (QuestCategory c : QuestCategory.values()) {
            assertEquals(server.active(c), quests.active(c), c.name());
            assertEquals(server.completed(c), quests.completed(c), c.name());
            assertEquals(server.progressMap(c), quests.progressMap(c), c.name());
            // The client also resolves each active quest id to a definition with the same name, so
            // the definitions were synced as well as the ids.
            for (ResourceLocation id : server.active(c)) {
                assertEquals(QuestRegistry.INSTANCE.byId(id).name, QuestRegistry.INSTANCE.byIdClient(id).name);
            }
        }
        assertEquals(server.getCooldownsSnapshot(), quests.getCooldownsSnapshot());
        // The boss kill count sent to the client matches the server's count.
        assertEquals(PrestigeUtils.getBossKillCount(player), STExtarsStorage.Client.bossKills());
    }

    @Test
    void clientHoldsTheServersValuesAfterEachChange() throws Exception {
        GameStart game = TestGame.boot();
        PersistPack.install(game);
        try {
            // Each line is followed at once by a full comparison, so a command that forgets to
            // sync fails on its own line rather than at the end.
            for (String line : List.of("/stextras player essence set 12", "/stextras player soulgrade add 3",
                    "/stextras player locked-skills lock stextras:keen_nose",
                    "/stextras player admin-locked-skills lock stextras:imitator",
                    "/stextras quests manage add stxp:daily_novice_a", "/stextras quests manage complete stxp:daily_novice_a",
                    "/stextras quests manage complete stxp:repeatable_novice_cows",
                    "/stextras player locked-skills unlock stextras:keen_nose")) {
                game.type(line);
                assertClientMatches(game);
            }
        } finally {
            reset(game);
        }
        // Checked again after the reset commands, so the values that were set back to zero and the
        // cleared lists also reach the client.
        assertClientMatches(game);
    }

    @Test
    void soulGradeLevelsFollowRaceRewardsOrConfigAndReachTheClient() throws Exception {
        GameStart game = TestGame.boot();
        // Taken before the pack is written, so the new race's soul grade of 60 can be added to it
        // after the reload.
        int others = STExtarsStorage.Player.getTotalConfiguredSoulGrade();
        Path pack = game.worldDir.resolve("datapacks/stx_soul/data/stxp/st_quests/race_prestige/stxp_divine.json");
        Files.createDirectories(pack.getParent());
        Files.writeString(pack, "{\"race_id\":\"stextras:divine_kobold\",\"soul_grade\":60,\"quests\":[{\"creator\":\"kill\",\"type\":\"minecraft:pig\",\"amount\":1}]}");
        STPrestigeConfig config = ConfigRegistry.getConfig(STPrestigeConfig.class);
        try {
            game.type("/reload");
            int total = others + 60;
            List<Integer> split = STExtarsStorage.Player.getSoulGradeLevelThresholds();
            // The six thresholds are derived from the total: the third is half of it, rounded up,
            // and the sixth is the whole total. For a total of 151, the third is 76 and the sixth
            // is 151.
            assertEquals((int) Math.ceil(total / 2.0), split.get(2));
            assertEquals(total, split.get(5));
            // Setting the grade to exactly the third threshold reaches three thresholds, so the
            // level is 3. Sending the packet brings the client copy up to date, which the
            // no-argument getters read.
            game.type("/stextras player soulgrade set " + split.get(2));
            OpenPrestigeScreenPacket.sendToServer();
            assertEquals(3, STExtarsStorage.Player.getSoulGradeLevel(game.player));
            assertEquals(3, STExtarsStorage.Player.getSoulGradeLevel());
            assertEquals("High", STExtarsStorage.Player.soulGradeLabel().getString());

            config.overrideSoulGradeLevels = true;
            config.soulGradeLevelThresholds = List.of(10, 5, -3);
            // With override on, the configured list is turned into six values: 5 and -3 are raised
            // to the 10 before them, and the missing entries repeat the last value.
            assertEquals(List.of(10, 10, 10, 10, 10, 10), STExtarsStorage.Player.getSoulGradeLevelThresholds());
            // The no-argument call reads the client's grade, which is still the third threshold,
            // at least 30, so it passes all six thresholds of 10.
            assertEquals(6, STExtarsStorage.Player.getSoulGradeLevel());
            assertEquals("Supreme", STExtarsStorage.Player.soulGradeLabel().getString());
            // A grade of 9 is below the first threshold of 10, so no level is reached.
            game.type("/stextras player soulgrade set 9");
            assertEquals(0, STExtarsStorage.Player.getSoulGradeLevel());
            assertEquals("None", STExtarsStorage.Player.soulGradeLabel().getString());
            // An empty override list makes the thresholds fall back to the ones derived from the
            // race rewards.
            config.soulGradeLevelThresholds = List.of();
            assertEquals(split, STExtarsStorage.Player.getSoulGradeLevelThresholds());
        } finally {
            // The config fields are set to fixed values rather than the ones read at the start.
            // The pack file is removed and a reload drops the test race.
            config.overrideSoulGradeLevels = false;
            config.soulGradeLevelThresholds = List.of(20, 40, 60, 80, 100, 120);
            Files.delete(pack);
            game.type("/reload");
            reset(game);
        }
    }
}
