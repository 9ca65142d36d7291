package org.dorlanor.stextras;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.ZoneOffset;

import host.GameStart;
import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.quest.schedule.QuestSchedule;
import org.dorlanor.stextras.quest.schedule.QuestScheduleSavedData;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.junit.jupiter.api.Test;

/**
 * The schedule rolls over when the UTC day/week differs from the saved one. The clock is not
 * moved: the world's saved schedule is set back to yesterday / last week, as after a night off.
 */
class ScheduleRolloverTest {
    /**
     * The daily code is the UTC epoch day and the weekly code is that divided by 7. For example,
     * day 20000 gives week 2857.
     */
    static final long TODAY = LocalDate.now(ZoneOffset.UTC).toEpochDay();

    /**
     * This returns the live object. The tests change it directly and the server's next check reads
     * the changes.
     */
    static QuestSchedule schedule(GameStart game) {
        return QuestScheduleSavedData.get(game.server).schedule();
    }

    /** The server checks the schedule every 600 ticks. */
    static void tickCheck(GameStart game) {
        // 600 ticks make sure at least one check falls inside, whatever point the server's cycle
        // is at.
        for (int i = 0; i < 600; i++) game.tick();
    }

    @Test
    void rollsOverOnTheServerTickSavesAndReappliesToPlayers() throws Exception {
        GameStart game = TestGame.boot();
        PersistPack.install(game);
        // With both counts at 0 no daily quest is active. A non-empty list after the rollover
        // therefore comes from the roll.
        game.type("/stextras schedule count set both 0 0");
        assertTrue(STExtarsStorage.Quests.active(game.player, QuestCategory.DAILY).isEmpty());
        // Moving the saved codes back one day and one week stands in for a night off without
        // touching the clock.
        schedule(game).dailyCode = TODAY - 1;
        schedule(game).weeklyCode = TODAY / 7 - 1;

        tickCheck(game);
        QuestSchedule rolled = schedule(game);
        assertEquals(TODAY, rolled.dailyCode);
        assertEquals(TODAY / 7, rolled.weeklyCode);
        assertTrue(rolled.dailyCount >= 1 && rolled.dailyCount <= 3, "daily " + rolled.dailyCount);
        assertTrue(rolled.weeklyCount >= 3 && rolled.weeklyCount <= 5, "weekly " + rolled.weeklyCount);
        assertFalse(STExtarsStorage.Quests.active(game.player, QuestCategory.DAILY).isEmpty());
        assertEquals(TODAY, STExtarsStorage.quests(game.player).getLastDailyApplied());

        // After a restart the counts and code come from the saved world. Equal values show the
        // roll was saved and not rolled again.
        game.stopServer();
        game.startServer();
        assertEquals(rolled.dailyCount, schedule(game).dailyCount);
        assertEquals(rolled.weeklyCount, schedule(game).weeklyCount);
        assertEquals(TODAY, schedule(game).dailyCode);
    }

    @Test
    void rollOverRule() throws Exception {
        GameStart game = TestGame.boot();
        // s is read again after ticks, so a rollover must change this object in place rather than
        // replace it.
        QuestSchedule s = schedule(game);

        // Same day and week: nothing rolls, a forced nonce stays.
        s.dailyNonce = 4;
        tickCheck(game);
        assertEquals(4, s.dailyNonce);

        // A new day only: the daily side rolls (1..3, nonce reset) and rolls the same count again
        // for the same day and seed; the weekly side is left alone.
        s.weeklyCount = 9;
        s.dailyCode = TODAY - 1;
        tickCheck(game);
        int daily = s.dailyCount;
        assertTrue(daily >= 1 && daily <= 3 && s.dailyNonce == 0 && s.dailyCode == TODAY);
        // The count is cleared and the day moved back again. Getting the same count proves the
        // daily roll depends only on the day and the seed.
        s.dailyCount = 0;
        s.dailyCode = TODAY - 1;
        tickCheck(game);
        assertEquals(daily, s.dailyCount);
        assertEquals(9, s.weeklyCount);

        // Not the master: a stale schedule is not rolled; becoming master rolls it at once.
        game.type("/stextras schedule master set false");
        try {
            s.weeklyCode = TODAY / 7 - 1;
            tickCheck(game);
            assertEquals(TODAY / 7 - 1, s.weeklyCode);
        } finally {
            // Master is restored even if an assert fails, so later tests still roll. Setting it
            // rolls the stale week at once, with no tick.
            game.type("/stextras schedule master set true");
        }
        assertEquals(TODAY / 7, s.weeklyCode);
        assertTrue(s.weeklyCount >= 3 && s.weeklyCount <= 5, "weekly " + s.weeklyCount);
    }
}
