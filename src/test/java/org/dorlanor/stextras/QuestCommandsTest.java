/*
 * Runs the quest, race prestige and required quest subcommands through typed lines, using the
 * cmdtest pack loaded by QuestPack. Each test reads the state it changes first and puts it back at
 * the end: essence, race completion or the required quests. Replies are compared as full strings
 * where their format matters and by substring elsewhere.
 */
package org.dorlanor.stextras;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import io.github.manasmods.tensura.storage.TensuraStorages;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.storage.player.ISTExtrasPlayer;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;
import org.junit.jupiter.api.Test;

/** {@code /stextras quests ...}, {@code /stextras race prestige ...} and {@code /stextras required ...}. */
class QuestCommandsTest extends QuestPack {
    @Test
    void c2CatalogListsAndManagement() {
        STExtrasQuestStorage store = STExtarsStorage.quests(game.player);
        ISTExtrasPlayer data = (ISTExtrasPlayer) game.player;
        int essence = data.getReincarnationEssence();
        int diamonds = game.player.getInventory().countItem(Items.DIAMOND);
        // The essence the zombie quest's reward of 20 should actually pay once the player's reset
        // count is applied to it.
        int boosted = STExtarsStorage.Player.GetREBoosted(
                TensuraStorages.getPlayerDataFrom(game.player).getResetCounter(), 20, QuestCategory.DAILY);

        String daily = type("/stextras quests catalog list daily");
        // A catalog line shows the name, state, creator, target, progress against amount, and the
        // id.
        assertHas(daily, "[quest catalog [daily]]", "- Zombie Hunt [idle] kill -> minecraft:zombie [0/3] (cmdtest:daily_novice_zombies)");
        // The file with the unsupported creator never loaded, so it is missing from the catalog.
        assertFalse(daily.contains("broken"));
        assertEquals("[stextras] ok quest added Dev -> Weekly Adept Stone (cmdtest:weekly_adept_stone)",
                type("/stextras quests manage add cmdtest:weekly_adept_stone"));
        assertHas(type("/stextras quests list active weekly"), "- Stone Breaker [active] mine -> minecraft:stone [0/64]");
        assertEquals("[stextras] error unknown quest Dev -> Nope (cmdtest:nope)", type("/stextras quests manage add cmdtest:nope"));

        // Completing the quest also grants its rewards, so the essence rises by the boosted 20 and
        // two diamonds are added.
        assertHas(type("/stextras quests manage complete cmdtest:daily_novice_zombies"), "ok quest completed Dev");
        assertTrue(store.completed(QuestCategory.DAILY).contains(id("daily_novice_zombies")));
        assertEquals(essence + boosted, data.getReincarnationEssence());
        assertEquals(diamonds + 2, game.player.getInventory().countItem(Items.DIAMOND));
        assertHas(type("/stextras quests list completed Dev"), "- Zombie Hunt [completed]");

        assertHas(type("/stextras quests manage remove cmdtest:weekly_adept_stone"), "ok quest removed");
        assertFalse(store.activeAll().contains(id("weekly_adept_stone")));
        // A reset cooldown makes the repeatable quest active again at once. Any quest that is not
        // repeatable is refused.
        assertHas(type("/stextras quests manage cooldown reset cmdtest:repeatable_novice_cows"), "ok repeatable cooldown reset Dev");
        assertTrue(store.active(QuestCategory.REPEATABLE).contains(id("repeatable_novice_cows")));
        assertHas(type("/stextras quests manage cooldown reset cmdtest:daily_novice_zombies"), "error not a repeatable quest");
        // Essence is restored through the setter, since the reward changed it.
        STExtarsStorage.Player.setReincarnationEssence(game.player, essence);
    }

    @Test
    void c3RacePrestigeRacesQuestsAndMarks() {
        ResourceLocation race = ResourceLocation.parse("stextras:divine_kobold");
        assertHas(type("/stextras race prestige races"), "[race prestige]", "- Divine Kobold (stextras:divine_kobold) [pending]");
        // A race quest without a name is listed as its creator and target. The ids are the race
        // file's path plus the quest's index in its list.
        assertHas(type("/stextras race prestige quests stextras:divine_kobold Dev"),
                "- kill minecraft:zombie [idle] kill -> [minecraft:zombie] (cmdtest:race_stextras_divine_kobold_0)",
                "- Pig Friend [idle] breed -> [minecraft:pig] (cmdtest:race_stextras_divine_kobold_1)");
        // The plain kobold race has no race pack, so it has no prestige quests.
        assertEquals("[stextras] error no race prestige quests for Kobold (stextras:kobold)",
                type("/stextras race prestige quests stextras:kobold"));

        assertEquals("[stextras] ok race marked complete Dev -> Divine Kobold (stextras:divine_kobold)",
                type("/stextras race prestige mark-complete stextras:divine_kobold"));
        // Marking a race complete also updates the client's copy.
        assertTrue(STExtarsStorage.Quests.hasCompletedRaceClient(race), "the client's copy");
        assertHas(type("/stextras race prestige races Dev"), "(stextras:divine_kobold) [complete]");
        // A second mark is reported as info, not as an error.
        assertHas(type("/stextras race prestige mark-complete stextras:divine_kobold"), "info race already complete");
        assertHas(type("/stextras race prestige unmark-complete stextras:divine_kobold Dev"), "ok race completion removed");
        assertFalse(STExtarsStorage.quests(game.player).hasCompletedRace(race));
    }

    @Test
    void c4RequiredPreviewAndApply() {
        STExtrasQuestStorage store = STExtarsStorage.quests(game.player);
        // Copied, because the storage's set changes when the required quests are applied below.
        Set<ResourceLocation> before = Set.copyOf(store.active(QuestCategory.REQUIRED));

        assertHas(type("/stextras required preview 1"), "[required preview]", "- prestige: 1",
                "- Required 1 Novice Iron (cmdtest:required_1_novice_iron) [novice]");
        // The prestige argument has a minimum of 1, so 0 is rejected by the parser.
        assertHas(type("/stextras required preview 0"), "Integer must not be less than 1, found 0");
        assertEquals("[stextras] ok required quests applied Dev -> 1", type("/stextras required apply Dev 1"));
        assertTrue(store.active(QuestCategory.REQUIRED).contains(id("required_1_novice_iron")));

        // The category is cleared and refilled with the earlier quests, which drops the prestige 1
        // quest applied above.
        store.clearCategory(QuestCategory.REQUIRED);
        before.forEach(store::addActive);
    }
}
