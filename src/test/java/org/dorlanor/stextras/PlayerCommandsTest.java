/*
 * Checks the player subcommands of /stextras through lines typed in chat, and checks that the
 * op-gated command groups refuse a player below op level 2. It extends QuestPack, so it shares
 * that class's booted game and its type helper, which returns the chat replies with small capitals
 * turned back into letters. The first test changes the test player's essence, soul grade and skill
 * locks and compares each reply word for word. It also checks the server value, the client copy
 * and the change event. The second test removes op from the player and restores it in a finally
 * block.
 */
package org.dorlanor.stextras;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.dorlanor.stextras.event.STPlayerEvents;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.storage.player.ISTExtrasPlayer;
import org.junit.jupiter.api.Test;

/** {@code /stextras player ...} typed by the player, and the op level 2 gate of the command groups. */
class PlayerCommandsTest extends QuestPack {
    @Test
    void c1EssenceSoulGradeAndLocks() {
        // Values read before any command runs: the test restores essence and grade from them at
        // the end, and the lock counts make the list and clear replies independent of earlier
        // state.
        ISTExtrasPlayer data = (ISTExtrasPlayer) game.player;
        int essence = data.getReincarnationEssence();
        int grade = data.getSoulGrade();
        int locks = data.getLockedSkills().size();
        int adminLocks = data.getAdminLockedSkills().size();
        List<Integer> changes = new ArrayList<>();
        // Collects the after value of every essence change, so that the last entry can be compared
        // with the final value.
        STPlayerEvents.ReincarnationEssenceChangedCallback listener = (player, before, after) -> changes.add(after);
        STPlayerEvents.REINCARNATION_ESSENCE_CHANGED.register(listener);

        assertEquals("[stextras] ok essence set Dev -> 40", type("/stextras player essence set 40"));
        assertEquals("[stextras] ok essence updated Dev (-5 -> 35)", type("/stextras player essence add -5"));
        assertEquals("[stextras] info essence Dev -> 35", type("/stextras player essence get Dev"));
        // The command argument has a minimum of 0, so the parser rejects -1 and the value stays at
        // 35, as the next asserts confirm.
        assertHas(type("/stextras player essence set -1"), "Integer must not be less than 0, found -1");
        assertEquals(35, data.getReincarnationEssence());
        assertEquals(35, STExtarsStorage.Player.getReincarnationEssence(), "the client's copy");
        assertEquals(35, changes.get(changes.size() - 1), "the change event");
        // The event is registered globally, so the listener is removed here to keep later commands
        // from appending to this list.
        STPlayerEvents.REINCARNATION_ESSENCE_CHANGED.unregister(listener);

        // The reply shows the change and the result. Adding -99 leaves 0, so the soul grade does
        // not go below zero.
        assertEquals("[stextras] ok soul grade updated Dev (-99 -> 0)", type("/stextras player soulgrade add -99"));
        assertEquals("[stextras] ok soul grade set Dev -> 12", type("/stextras player soulgrade set 12 @s"));

        assertHas(type("/stextras player locked-skills lock stextras:keen_nose"), "locked Dev -> Keen Nose (stextras:keen_nose)");
        // The count is one more than before, because keen_nose was just locked.
        assertHas(type("/stextras player locked-skills list"), "- count: " + (locks + 1), "- Keen Nose (stextras:keen_nose)");
        // Locking a skill that is already locked, or unlocking one that is not locked, gives an
        // error instead of silently succeeding.
        assertHas(type("/stextras player locked-skills lock stextras:keen_nose"), "[stextras] error skill already locked");
        assertHas(type("/stextras player locked-skills lock stextras:nothing"), "[stextras] error unknown skill Dev -> Nothing");
        assertHas(type("/stextras player locked-skills unlock stextras:keen_nose"), "ok skill unlocked Dev");
        assertHas(type("/stextras player locked-skills unlock stextras:keen_nose"), "error skill was not locked");
        assertHas(type("/stextras player admin-locked-skills lock stextras:imitator"), "admin locked Dev -> Imitator");
        // The clear reply reports how many entries it removed: the earlier admin locks plus the
        // imitator lock added just above.
        assertEquals("[stextras] ok admin locked skills cleared Dev -> " + (adminLocks + 1), type("/stextras player admin-locked-skills clear"));
        assertHas(type("/stextras player summary"), "[player summary]", "- essence: 35", "- soul grade: 12", "- admin locked skills: 0");
        // A target name that matches no online player fails in the entity argument, before the
        // command runs.
        assertEquals("No player was found", type("/stextras player summary Nobody"));

        // Only essence and grade are put back, through the storage setters rather than typed
        // commands.
        STExtarsStorage.Player.setReincarnationEssence(game.player, essence);
        STExtarsStorage.Player.setSoulGrade(game.player, grade);
    }

    @Test
    void belowOpLevelTwoTheGatedBranchesAreRefused() {
        // After deop each gated branch is missing for this player, so the parser reports an
        // incorrect argument instead of a permission message.
        game.server.getPlayerList().deop(game.player.getGameProfile());
        try {
            for (String line : List.of("/stextras player summary", "/stextras required preview 1", "/stextras debug check-lootr",
                    "/stextras quests manage add cmdtest:weekly_adept_stone", "/stextras race prestige mark-complete stextras:kobold",
                    "/stextras schedule apply self", "/stextras quests summary Dev")) {
                assertHas(type(line), "Incorrect argument for command");
            }
            // The forms that only read the caller's own data, with no target, still work without
            // op.
            assertHas(type("/stextras quests summary"), "[quest summary]", "- player: Dev");
            assertHas(type("/stextras race prestige races"), "[race prestige]");
            // The refused add command had no effect on the quest storage.
            assertFalse(STExtarsStorage.quests(game.player).activeAll().contains(id("weekly_adept_stone")));
        } finally {
            // Op is restored in finally so that later tests, which type gated commands, still pass
            // if an assertion here fails.
            game.server.getPlayerList().op(game.player.getGameProfile());
        }
    }
}
