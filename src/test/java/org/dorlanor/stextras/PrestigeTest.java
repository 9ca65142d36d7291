/*
 * Checks prestige: choosing a race after a character reset counts as one prestige, and essence
 * cost and boss kill requirements depend on the reset count. The first test writes a small quest
 * pack and reloads it. It resets the character, clicks the kobold button in the reincarnation
 * menu, and then checks the race, the swapped required quests, the event order and the client
 * copy. The second test changes the boss list and the repeat setting in the shared prestige
 * config, and restores both in finally.
 */
package org.dorlanor.stextras;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import host.GameStart;
import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.ReincarnationConfig;
import io.github.manasmods.tensura.menu.ReincarnationMenu;
import io.github.manasmods.tensura.storage.TensuraStorages;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import org.dorlanor.stextras.event.STPlayerEvents;
import org.dorlanor.stextras.net.C2S.OpenPrestigeScreenPacket;
import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.quest.registry.QuestRegistry;
import org.dorlanor.stextras.registary.race.STExtrasRaces;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;
import org.dorlanor.stextras.utils.PrestigeUtils;
import org.junit.jupiter.api.Test;

/** A race chosen after a character reset is a prestige; its costs and boss kills follow the reset count. */
class PrestigeTest {
    /**
     * One kill of one zombie, used as the body of every quest file this class writes.
     */
    private static final String KILL = "{\"name\": \"Kill\", \"creator\": \"KILL\", \"type\": \"minecraft:zombie\", \"amount\": 1}";

    @Test
    void choosingARaceAfterAResetAppliesThePrestige() throws Exception {
        GameStart game = TestGame.boot();
        ServerPlayer player = game.player;
        Path pack = game.worldDir.resolve("datapacks/prestige_test/data/ptest/st_quests");
        write(pack.resolve("required/0/novice/first.json"), KILL);
        write(pack.resolve("required/1/novice/second.json"), KILL);
        write(pack.resolve("race_prestige/stextras_wispfolk.json"), "{\"quests\": [" + KILL + "]}");
        List<String> events = new ArrayList<>();
        // Both events add to one list, so the order in which they fire is checked as well.
        STPlayerEvents.PrestigeCallback prestige = p -> events.add("prestige");
        STPlayerEvents.PrestigeLevelCallback level = (p, n) -> events.add("level " + n);
        STPlayerEvents.PRESTIGE.register(prestige);
        STPlayerEvents.PRESTIGE_LEVEL.register(level);
        try {
            game.type("/reload");
            // Quest ids come from the file path under st_quests, with the slashes replaced by
            // underscores.
            ResourceLocation first = ResourceLocation.parse("ptest:required_0_novice_first");
            ResourceLocation second = ResourceLocation.parse("ptest:required_1_novice_second");
            ResourceLocation wispQuest = QuestRegistry.INSTANCE.byCategory(QuestCategory.RACE_PRESTIGE).stream()
                    .filter(q -> q.race.equals(ResourceLocation.parse("stextras:wispfolk"))).findFirst().orElseThrow().id;
            STExtrasQuestStorage store = STExtarsStorage.quests(player);
            // The required category is cleared and given only the prestige 0 quest, so the final
            // set shows the swap to prestige 1 and no leftovers.
            store.clearCategory(QuestCategory.REQUIRED);
            store.addActive(first);
            store.addActive(wispQuest);
            // Read before the reset, because the expected prestige level is this count plus one.
            int resets = TensuraStorages.getPlayerDataFrom(player).getResetCounter();

            ReincarnationMenu.resetCharacter(player);
            // The button id the menu expects is the kobold's index in the configured list of
            // starting races.
            int kobold = ReincarnationMenu.races(ConfigRegistry.getConfig(ReincarnationConfig.class).Races.startingRaces)
                    .indexOf(STExtrasRaces.KOBOLD.get());
            // The click goes through the client game mode into the player's current container
            // menu, and the tick lets the server handle it.
            game.client.gameMode.handleInventoryButtonClick(player.containerMenu.containerId, kobold);
            game.tick();

            assertEquals(STExtrasRaces.KOBOLD.get(), RaceAPI.getRaceFrom(player).getRace().orElseThrow().getRace());
            // After the prestige only the quest from the required/1 folder is active, and the
            // prestige 0 quest is gone.
            assertEquals(Set.of(second), store.active(QuestCategory.REQUIRED), "required quests of the new prestige");
            assertFalse(store.active(QuestCategory.RACE_PRESTIGE).contains(wispQuest), "the old race's quest is dropped");
            // PRESTIGE fires before PRESTIGE_LEVEL, and the level equals the reset count read
            // earlier plus one.
            assertEquals(List.of("prestige", "level " + (resets + 1)), events);
            assertEquals(Set.of(second), STExtarsStorage.clientQuests().active(QuestCategory.REQUIRED), "synced to the client");
        } finally {
            STPlayerEvents.PRESTIGE.unregister(prestige);
            STPlayerEvents.PRESTIGE_LEVEL.unregister(level);
            STExtarsStorage.quests(player).clearCategory(QuestCategory.REQUIRED);
            TestGame.delete(game.worldDir.resolve("datapacks/prestige_test"));
            game.type("/reload");
        }
    }

    @Test
    void costAndBossKillsFollowTheResetCountAndTheConfiguredBosses() throws Exception {
        GameStart game = TestGame.boot();
        ServerPlayer player = game.player;
        // Cost grows by 1000 per reset: 1000 with 0 resets and 3000 with 2.
        assertEquals(1000, PrestigeUtils.getReincarnationEssenceCost(0));
        assertEquals(3000, PrestigeUtils.getReincarnationEssenceCost(2));

        List<String> bosses = PrestigeUtils.CONFIG_PRESTIGE.validBosses;
        boolean repeated = PrestigeUtils.CONFIG_PRESTIGE.allowRepeatedPrestigeBossKills;
        try {
            // None of the configured bosses exists: nothing is required.
            PrestigeUtils.CONFIG_PRESTIGE.validBosses = List.of("tensura:not_here");
            // Ids that match no registered entity are ignored, so a list with only such ids
            // requires no kills.
            assertEquals(0, PrestigeUtils.requiredBossKills(3));

            PrestigeUtils.CONFIG_PRESTIGE.validBosses = List.of("minecraft:zombie", "minecraft:piglin_brute", "tensura:not_here");
            PrestigeUtils.CONFIG_PRESTIGE.allowRepeatedPrestigeBossKills = true;
            // With repeats allowed, the requirement is the reset count plus one: 1 for 0 resets
            // and 5 for 4.
            assertEquals(1, PrestigeUtils.requiredBossKills(0));
            assertEquals(5, PrestigeUtils.requiredBossKills(4));
            int before = PrestigeUtils.getBossKillCount(player);
            kill(game, EntityType.ZOMBIE);
            kill(game, EntityType.ZOMBIE);
            kill(game, EntityType.PIG); // not a boss
            // Two zombie kills count as two, and the pig is not in the boss list.
            assertEquals(before + 2, PrestigeUtils.getBossKillCount(player));
            OpenPrestigeScreenPacket.sendToServer();
            game.tick();
            // The count reaches the client only after the packet is sent and a tick is run.
            assertEquals(before + 2, STExtarsStorage.Client.bossKills(), "the client gets the count");

            // Each boss once: two zombie kills count one, and at most the two existing bosses are required.
            PrestigeUtils.CONFIG_PRESTIGE.allowRepeatedPrestigeBossKills = false;
            // Without repeats the requirement is capped at the number of distinct listed bosses
            // that exist, here zombie and piglin brute.
            assertEquals(2, PrestigeUtils.requiredBossKills(4));
            int brute = player.getStats().getValue(net.minecraft.stats.Stats.ENTITY_KILLED.get(EntityType.PIGLIN_BRUTE));
            // Distinct bosses are counted: zombie counts once however often it died, and the brute
            // counts once if the player's stats show any kill.
            assertEquals(1 + Math.min(brute, 1), PrestigeUtils.getBossKillCount(player));
        } finally {
            PrestigeUtils.CONFIG_PRESTIGE.validBosses = bosses;
            PrestigeUtils.CONFIG_PRESTIGE.allowRepeatedPrestigeBossKills = repeated;
        }
    }

    /**
     * Spawns one mob and deals 1000 damage attributed to the test player, which is enough to kill
     * it and credits the player's kill stats. The tick then processes the death.
     */
    private static void kill(GameStart game, EntityType<? extends LivingEntity> type) {
        LivingEntity mob = type.create(game.player.level());
        game.player.level().addFreshEntity(mob);
        mob.hurt(game.player.level().damageSources().playerAttack(game.player), 1000);
        game.tick();
    }

    private static void write(Path file, String json) throws Exception {
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
    }
}
