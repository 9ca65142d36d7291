package org.dorlanor.stextras;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import host.GameStart;
import io.github.manasmods.tensura.menu.SmithingBenchMenu;
import io.github.manasmods.tensura.storage.TensuraStorages;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import org.dorlanor.stextras.event.STPlayerEvents;
import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.quest.schedule.QuestSchedule;
import org.dorlanor.stextras.quest.schedule.QuestScheduleSavedData;
import org.dorlanor.stextras.quest.schedule.QuestScheduleService;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.storage.player.ISTExtrasPlayer;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** C1-C7: the /stextras command groups typed by the player on a world holding the test quest pack. */
class CommandsTest {
    private static GameStart game;

    @BeforeAll
    static void installPack() throws Exception {
        game = TestGame.boot();
        QuestPack.install(game);
    }

    @AfterAll
    static void removePack() throws Exception {
        STExtrasQuestStorage store = STExtarsStorage.quests(game.player);
        Stream.of("daily_novice_zombies", "weekly_adept_stone", "required_1_novice_iron")
                .forEach(path -> store.resetQuest(ResourceLocation.fromNamespaceAndPath(QuestPack.NS, path)));
        QuestPack.uninstall(game);
    }

    private static String type(String line) {
        return QuestPack.type(game, line);
    }

    private static void assertHas(String reply, String... parts) {
        for (String part : parts) {
            assertTrue(reply.contains(part), () -> "expected '" + part + "' in:\n" + reply);
        }
    }

    @Test
    void c1PlayerEssenceSoulGradeAndLocks() {
        ISTExtrasPlayer data = (ISTExtrasPlayer) game.player;
        int essence = data.getReincarnationEssence();
        int grade = data.getSoulGrade();
        List<Integer> changes = new ArrayList<>();
        STPlayerEvents.ReincarnationEssenceChangedCallback listener = (player, before, after) -> changes.add(after);
        STPlayerEvents.REINCARNATION_ESSENCE_CHANGED.register(listener);

        assertEquals("[stextras] ok essence set Dev -> 40", type("/stextras player essence set 40"));
        assertEquals("[stextras] ok essence updated Dev (-5 -> 35)", type("/stextras player essence add -5"));
        assertEquals("[stextras] info essence Dev -> 35", type("/stextras player essence get Dev"));
        assertHas(type("/stextras player essence set -1"), "Integer must not be less than 0, found -1");
        assertEquals(35, data.getReincarnationEssence());
        assertEquals(35, STExtarsStorage.Player.getReincarnationEssence(), "the client's copy");
        assertEquals(35, changes.get(changes.size() - 1), "the change event");
        STPlayerEvents.REINCARNATION_ESSENCE_CHANGED.unregister(listener);

        assertEquals("[stextras] ok soul grade updated Dev (-99 -> 0)", type("/stextras player soulgrade add -99"));
        type("/stextras player soulgrade set 12 @s");
        assertEquals("[stextras] info soul grade Dev -> 12", type("/stextras player soulgrade get"));

        assertHas(type("/stextras player locked-skills lock stextras:keen_nose"), "locked Dev -> Keen Nose (stextras:keen_nose)");
        assertHas(type("/stextras player locked-skills list"), "- count: 1", "- Keen Nose (stextras:keen_nose)");
        assertHas(type("/stextras player locked-skills lock stextras:keen_nose"), "[stextras] error skill already locked");
        assertHas(type("/stextras player locked-skills lock stextras:nothing"), "[stextras] error unknown skill Dev -> Nothing");
        assertHas(type("/stextras player locked-skills unlock stextras:keen_nose"), "ok skill unlocked Dev");
        assertHas(type("/stextras player locked-skills unlock stextras:keen_nose"), "error skill was not locked");
        assertHas(type("/stextras player admin-locked-skills lock stextras:imitator"), "admin locked Dev -> Imitator");
        assertHas(type("/stextras player admin-locked-skills list Dev"), "- Imitator (stextras:imitator)");
        assertEquals("[stextras] ok admin locked skills cleared Dev -> 1", type("/stextras player admin-locked-skills clear"));
        assertHas(type("/stextras player summary"), "[player summary]", "- essence: 35", "- soul grade: 12", "- admin locked skills: 0");
        assertEquals("No player was found", type("/stextras player summary Nobody"));

        STExtarsStorage.Player.setReincarnationEssence(game.player, essence);
        STExtarsStorage.Player.setSoulGrade(game.player, grade);
    }

    @Test
    void c2QuestCatalogListsAndManagement() {
        STExtrasQuestStorage store = STExtarsStorage.quests(game.player);
        ISTExtrasPlayer data = (ISTExtrasPlayer) game.player;
        int essence = data.getReincarnationEssence();
        int diamonds = game.player.getInventory().countItem(Items.DIAMOND);
        int boosted = STExtarsStorage.Player.GetREBoosted(
                TensuraStorages.getPlayerDataFrom(game.player).getResetCounter(), 20, QuestCategory.DAILY);

        String daily = type("/stextras quests catalog list daily");
        assertHas(daily, "[quest catalog [daily]]", "- Zombie Hunt [idle] kill -> minecraft:zombie [0/3] (cmdtest:daily_novice_zombies)");
        assertFalse(daily.contains("broken"));
        assertHas(type("/stextras quests catalog list"), "Iron Seeker [idle] mine -> minecraft:iron_ore [0/5] [p1]");

        assertEquals("[stextras] ok quest added Dev -> Weekly Adept Stone (cmdtest:weekly_adept_stone)",
                type("/stextras quests manage add cmdtest:weekly_adept_stone"));
        assertHas(type("/stextras quests list active weekly"), "- Stone Breaker [active] mine -> minecraft:stone [0/64]");
        assertEquals("[stextras] error unknown quest Dev -> Nope (cmdtest:nope)", type("/stextras quests manage add cmdtest:nope"));
        assertEquals("[stextras] error unknown quest Dev -> Nope (cmdtest:nope)", type("/stextras quests manage complete player Dev cmdtest:nope"));

        assertHas(type("/stextras quests manage complete cmdtest:daily_novice_zombies"), "ok quest completed Dev");
        assertTrue(store.completed(QuestCategory.DAILY).contains(ResourceLocation.parse("cmdtest:daily_novice_zombies")));
        assertEquals(essence + boosted, data.getReincarnationEssence());
        assertEquals(diamonds + 2, game.player.getInventory().countItem(Items.DIAMOND));
        assertHas(type("/stextras quests list completed Dev"), "- Zombie Hunt [completed]");

        assertHas(type("/stextras quests manage remove cmdtest:weekly_adept_stone"), "ok quest removed");
        assertFalse(store.activeAll().contains(ResourceLocation.parse("cmdtest:weekly_adept_stone")));
        assertHas(type("/stextras quests manage cooldown reset cmdtest:repeatable_novice_cows"), "ok repeatable cooldown reset Dev");
        assertHas(type("/stextras quests manage cooldown reset cmdtest:daily_novice_zombies"), "error not a repeatable quest");
        assertTrue(store.active(QuestCategory.REPEATABLE).contains(ResourceLocation.parse("cmdtest:repeatable_novice_cows")));
        assertHas(type("/stextras quests summary"), "[quest summary]", "- player: Dev");
        STExtarsStorage.Player.setReincarnationEssence(game.player, essence);
    }

    @Test
    void c3RacePrestigeRacesQuestsAndMarks() {
        ResourceLocation race = ResourceLocation.parse("stextras:divine_kobold");
        assertHas(type("/stextras race prestige races"), "[race prestige]", "- Divine Kobold (stextras:divine_kobold) [pending]");
        assertHas(type("/stextras race prestige quests stextras:divine_kobold Dev"),
                "- kill minecraft:zombie [idle] kill -> [minecraft:zombie] (cmdtest:race_stextras_divine_kobold_0)",
                "- Pig Friend [idle] breed -> [minecraft:pig] (cmdtest:race_stextras_divine_kobold_1)");
        assertEquals("[stextras] error no race prestige quests for Kobold (stextras:kobold)",
                type("/stextras race prestige quests stextras:kobold"));

        assertEquals("[stextras] ok race marked complete Dev -> Divine Kobold (stextras:divine_kobold)",
                type("/stextras race prestige mark-complete stextras:divine_kobold"));
        assertTrue(STExtarsStorage.Quests.hasCompletedRaceClient(race), "the client's copy");
        assertHas(type("/stextras race prestige races Dev"), "(stextras:divine_kobold) [complete]");
        assertHas(type("/stextras race prestige mark-complete stextras:divine_kobold"), "info race already complete");
        assertHas(type("/stextras race prestige unmark-complete stextras:divine_kobold Dev"), "ok race completion removed");
        assertFalse(STExtarsStorage.quests(game.player).hasCompletedRace(race));
        assertHas(type("/stextras race prestige unmark-complete stextras:divine_kobold"), "info race not complete");
    }

    @Test
    void c4RequiredPreviewAndApply() {
        STExtrasQuestStorage store = STExtarsStorage.quests(game.player);
        Set<ResourceLocation> before = Set.copyOf(store.active(QuestCategory.REQUIRED));
        ResourceLocation iron = ResourceLocation.parse("cmdtest:required_1_novice_iron");

        assertHas(type("/stextras required preview 1"), "[required preview]", "- prestige: 1",
                "- Required 1 Novice Iron (cmdtest:required_1_novice_iron) [novice]");
        assertHas(type("/stextras required preview 0"), "Integer must not be less than 1, found 0");
        assertEquals("[stextras] ok required quests applied Dev -> 1", type("/stextras required apply Dev 1"));
        assertTrue(store.active(QuestCategory.REQUIRED).contains(iron));

        store.clearCategory(QuestCategory.REQUIRED);
        before.forEach(store::addActive);
    }

    @Test
    void c5ScheduleInfoCountsRollAndApply() {
        QuestSchedule schedule = QuestScheduleSavedData.get(game.server).schedule();
        int daily = schedule.dailyCount;
        int weekly = schedule.weeklyCount;

        assertHas(type("/stextras schedule info"), "[schedule info]",
                "- daily code: " + QuestScheduleService.currentDailyCodeUtc(), "- master: true");
        assertTrue(type("/stextras schedule time daily").matches("\\[stextras] info daily reset in \\d\\dh \\d\\dm \\d\\ds"));
        assertEquals("[stextras] ok schedule counts updated (daily: 2, weekly: 4)", type("/stextras schedule count set both 2 4"));
        assertEquals("[schedule counts]\n- daily: 2\n- weekly: 4", type("/stextras schedule count get"));
        assertHas(type("/stextras schedule count set weekly -3"), "Integer must not be less than 0, found -3");
        int nonce = schedule.dailyNonce;
        assertEquals("[stextras] ok schedule roll forced -> daily and weekly", type("/stextras schedule roll both"));
        assertEquals(nonce + 1, schedule.dailyNonce);
        assertEquals("[stextras] ok schedule applied Dev [reset=false]", type("/stextras schedule apply self"));
        assertEquals("[stextras] info schedule master -> true", type("/stextras schedule master get"));

        type("/stextras schedule count set both " + daily + " " + weekly);
    }

    @Test
    void c6DebugCommands() {
        String levels = type("/stextras debug soulgrade-levels");
        List<Integer> thresholds = STExtarsStorage.Player.getSoulGradeLevelThresholds();
        assertHas(levels, "[soul grade levels]", "- level 1: " + thresholds.get(0), "- level 6: " + thresholds.get(5));
        assertHas(type("/stextras debug check-effects Dev"), "[debug effects]", "- player: Dev", "- wisp mode: false");
        assertEquals("[stextras] info lootr loaded: false", type("/stextras debug check-lootr"));
        assertEquals("[stextras] ok opened smithing bench for: Dev", type("/stextras debug open-bench"));
        assertInstanceOf(SmithingBenchMenu.class, game.player.containerMenu);
        game.player.closeContainer();
    }

    @Test
    void c7WikiLinkForAnySource() {
        assertEquals("[stextras] info wiki: Open SlimeThrone Extras FAQ", type("/stextras wiki"));
        List<Component> got = new ArrayList<>();
        game.server.getCommands().performPrefixedCommand(new CommandSourceStack(got::add, game.server.overworld(), 0,
                "Guest", Component.literal("Guest"), game.server, null), "/stextras wiki");
        List<ClickEvent> clicks = got.stream().flatMap(CommandsTest::flatten)
                .map(c -> c.getStyle().getClickEvent()).filter(e -> e != null).collect(Collectors.toList());
        assertEquals(1, clicks.size());
        assertEquals(ClickEvent.Action.OPEN_URL, clicks.get(0).action());
        assertTrue(clicks.get(0).value().startsWith("https://"));
    }

    @Test
    void belowOpLevelTwoTheGatedBranchesAreRefused() {
        game.server.getPlayerList().deop(game.player.getGameProfile());
        try {
            String refused = "Incorrect argument for command";
            for (String line : List.of("/stextras player summary", "/stextras required preview 1", "/stextras debug check-lootr",
                    "/stextras quests manage add cmdtest:weekly_adept_stone", "/stextras race prestige mark-complete stextras:kobold",
                    "/stextras schedule apply self")) {
                assertHas(type(line), refused);
            }
            assertHas(type("/stextras quests summary Dev"), refused);
            assertHas(type("/stextras quests summary"), "[quest summary]");
            assertHas(type("/stextras race prestige races"), "[race prestige]");
            assertFalse(STExtarsStorage.quests(game.player).activeAll().contains(ResourceLocation.parse("cmdtest:weekly_adept_stone")));
        } finally {
            game.server.getPlayerList().op(game.player.getGameProfile());
        }
    }

    private static Stream<Component> flatten(Component c) {
        return Stream.concat(Stream.of(c), c.getSiblings().stream().flatMap(CommandsTest::flatten));
    }
}
