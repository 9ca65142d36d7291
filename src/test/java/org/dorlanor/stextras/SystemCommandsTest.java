/*
 * Runs the mod's schedule, debug and wiki commands through the type helper inherited from
 * QuestPack and compares the returned text with the expected replies. The schedule test changes
 * the live schedule's counts and rolls it, then puts the counts back; the debug test closes the
 * bench it opens. The wiki test also runs the command from a bare, unprivileged source and
 * inspects the components it receives to find the link.
 */
package org.dorlanor.stextras;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import io.github.manasmods.tensura.menu.SmithingBenchMenu;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import org.dorlanor.stextras.quest.schedule.QuestSchedule;
import org.dorlanor.stextras.quest.schedule.QuestScheduleSavedData;
import org.dorlanor.stextras.quest.schedule.QuestScheduleService;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.junit.jupiter.api.Test;

/** {@code /stextras schedule ...}, {@code /stextras debug ...} and {@code /stextras wiki}. */
class SystemCommandsTest extends QuestPack {
    @Test
    void c5ScheduleInfoCountsRollAndApply() {
        // The schedule is the object held in the server's saved data, so its fields read later
        // reflect commands run after this line.
        QuestSchedule schedule = QuestScheduleSavedData.get(game.server).schedule();
        // Keeps the starting "daily weekly" pair so the last line can set it back.
        String counts = schedule.dailyCount + " " + schedule.weeklyCount;

        assertHas(type("/stextras schedule info"), "[schedule info]",
                "- daily code: " + QuestScheduleService.currentDailyCodeUtc(), "- master: true");
        // The reply must give hours, minutes and seconds as two digits each, such as "daily reset
        // in 05h 03m 09s".
        assertTrue(type("/stextras schedule time daily").matches("\\[stextras] info daily reset in \\d\\dh \\d\\dm \\d\\ds"));
        assertEquals("[stextras] ok schedule counts updated (daily: 2, weekly: 4)", type("/stextras schedule count set both 2 4"));
        assertEquals("[schedule counts]\n- daily: 2\n- weekly: 4", type("/stextras schedule count get"));
        // The integer argument rejects a negative count before the command runs, so the reply is
        // the argument parser's message.
        assertHas(type("/stextras schedule count set weekly -3"), "Integer must not be less than 0, found -3");
        int nonce = schedule.dailyNonce;
        // Rolling both raises the daily nonce by exactly one, compared against the value read just
        // before.
        assertEquals("[stextras] ok schedule roll forced -> daily and weekly", type("/stextras schedule roll both"));
        assertEquals(nonce + 1, schedule.dailyNonce);
        assertEquals("[stextras] ok schedule applied Dev [reset=false]", type("/stextras schedule apply self"));
        // Puts back the counts saved at the start; this reply is not checked.
        type("/stextras schedule count set both " + counts);
    }

    @Test
    void c6DebugCommands() {
        // The level 1 and level 6 lines are matched against entries 0 and 5 of the same threshold
        // list.
        List<Integer> thresholds = STExtarsStorage.Player.getSoulGradeLevelThresholds();
        assertHas(type("/stextras debug soulgrade-levels"), "[soul grade levels]",
                "- level 1: " + thresholds.get(0), "- level 6: " + thresholds.get(5));
        assertHas(type("/stextras debug check-effects Dev"), "[debug effects]", "- player: Dev", "- wisp mode: false");
        assertEquals("[stextras] info lootr loaded: true", type("/stextras debug check-lootr"));
        assertEquals("[stextras] ok opened smithing bench for: Dev", type("/stextras debug open-bench"));
        assertInstanceOf(SmithingBenchMenu.class, game.player.containerMenu);
        // Closing the bench keeps it from staying open as the shared player's menu in later tests.
        game.player.closeContainer();
    }

    @Test
    void c7WikiLinkForAnySource() {
        assertEquals("[stextras] info wiki: Open SlimeThrone Extras FAQ", type("/stextras wiki"));
        List<Component> got = new ArrayList<>();
        // Permission level 0, no entity and the name Guest make a source without operator rights;
        // every message sent to it is added to got.
        game.server.getCommands().performPrefixedCommand(new CommandSourceStack(got::add, game.server.overworld(), 0,
                "Guest", Component.literal("Guest"), game.server, null), "/stextras wiki");
        // Each received message is flattened with its nested siblings and the non-null click
        // events are kept; exactly one is expected, an OPEN_URL to an https address.
        List<ClickEvent> clicks = got.stream().flatMap(SystemCommandsTest::flatten)
                .map(c -> c.getStyle().getClickEvent()).filter(Objects::nonNull).toList();
        assertEquals(1, clicks.size());
        assertEquals(ClickEvent.Action.OPEN_URL, clicks.get(0).action());
        assertTrue(clicks.get(0).value().startsWith("https://"));
    }

    /**
     * Depth-first: the component itself comes first, then each sibling followed by that sibling's
     * own siblings.
     */
    private static Stream<Component> flatten(Component c) {
        return Stream.concat(Stream.of(c), c.getSiblings().stream().flatMap(SystemCommandsTest::flatten));
    }
}
