/*
 * Keeps the world's shared quest schedule current and spreads every change. A server tick hook
 * calls ensureScheduleUpToDate every 30 seconds; it rolls new daily and weekly counts when the UTC
 * day or week code has moved on, but only on a master server. applyRemoteSchedule takes values
 * from elsewhere, and forceRoll rerolls on demand. Each path that changes the schedule marks the
 * saved data dirty, fires SYNC with a copy from getScheduleSnapshot, and then calls
 * ensurePlayerMatchesSchedule for every online player.
 */
package org.dorlanor.stextras.quest.schedule;

import dev.architectury.event.events.common.TickEvent;

import java.time.LocalDate;
import java.time.ZoneOffset;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;

/**
 * Computes UTC daily/weekly quest schedules and swaps assignments at midnight UTC.
 */
public final class QuestScheduleService {
    /**
     * Defaults to true, so a server that never calls setMaster rolls its own schedule. When false,
     * timed and forced rolls are skipped, and the schedule changes only through
     * applyRemoteSchedule.
     */
    private static volatile boolean master = true;

    /**
     * 600 ticks, which is 30 seconds at the normal 20 ticks per second, so a new UTC day can be
     * picked up up to half a minute late.
     */
    private static final int CHECK_INTERVAL_TICKS = 20 * 30;
    private static int tickCounter = 0;

    public static boolean isMaster() {
        return master;
    }

    public static void setMaster(boolean value) {
        master = value;
    }

    private QuestScheduleService() {}

    public static void initServerHooks() {
        TickEvent.SERVER_POST.register(server -> {
            tickCounter++;
            if (tickCounter % CHECK_INTERVAL_TICKS == 0) {
                ensureScheduleUpToDate(server);
            }
        });
    }

    public static long currentDailyCodeUtc() {
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        return today.toEpochDay();
    }

    public static long currentWeeklyCodeUtc() {
        long day = currentDailyCodeUtc();
        // Integer division groups epoch days into blocks of seven. Epoch day 0 was a Thursday, so
        // each week code begins at Thursday midnight UTC; for example, day 20000 gives week 2857.
        return day / 7L;
    }

    public static long secondsUntilNextDailyUtc() {
        long current = currentDailyCodeUtc();
        LocalDate next = LocalDate.ofEpochDay(current + 1);
        long epochSecond = next.atStartOfDay(ZoneOffset.UTC).toEpochSecond();
        return epochSecond - java.time.Instant.now().getEpochSecond();
    }

    public static long secondsUntilNextWeeklyUtc() {
        long daysNow = currentDailyCodeUtc();
        // Day 20000 gives 20000 / 7 = 2857, plus 1 is 2858, and times 7 is day 20006, the first
        // day of the next week code.
        long nextWeekStartDay = (daysNow / 7L + 1L) * 7L;
        LocalDate next = LocalDate.ofEpochDay(nextWeekStartDay);
        long epochSecond = next.atStartOfDay(ZoneOffset.UTC).toEpochSecond();
        return epochSecond - java.time.Instant.now().getEpochSecond();
    }

    public static void ensureScheduleUpToDate(MinecraftServer server) {
        QuestScheduleSavedData data = QuestScheduleSavedData.get(server);
        QuestSchedule sched = data.schedule();
        boolean changed = false;

        long day = QuestScheduleService.currentDailyCodeUtc();
        // A non-master server never rolls here, even when stale, and keeps the old code until a
        // remote schedule arrives.
        if (sched.dailyCode != day && isMaster()) {
            sched.dailyCode = day;
            sched.dailyNonce = 0;
            // The seed comes from the world seed and the day code, so any server with the same
            // world seed rolls the same count of 1 to 3 on the same day.
            sched.dailyCount = rollBetween(server, day, 1, 3);
            changed = true;
        }

        long week = QuestScheduleService.currentWeeklyCodeUtc();
        if (sched.weeklyCode != week && isMaster()) {
            sched.weeklyCode = week;
            sched.weeklyNonce = 0;
            // Multiplying by 13 gives the weekly roll a different salt from the daily one; the
            // count is 3 to 5.
            sched.weeklyCount = rollBetween(server, week * 13L, 3, 5);
            changed = true;
        }

        if (changed) {
            data.setDirty();
            // Passing true marks a change made on this server, whereas applyRemoteSchedule passes
            // false.
            QuestScheduleEvents.SYNC.invoker().onSync(server, getScheduleSnapshot(server), true);
            for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
                org.dorlanor.stextras.quest.assignment.PlayerQuestAssignmentService.ensurePlayerMatchesSchedule(server, sp);
            }
        }
    }

    public static void applyRemoteSchedule(MinecraftServer server, QuestSchedule incoming) {
        QuestScheduleSavedData data = QuestScheduleSavedData.get(server);
        QuestSchedule sched = data.schedule();
        boolean changed = false;

        // Any difference in code, count or nonce adopts that whole half of the incoming schedule.
        // The master flag isn't checked here.
        if (sched.dailyCode != incoming.dailyCode || sched.dailyCount != incoming.dailyCount || sched.dailyNonce != incoming.dailyNonce) {
            sched.dailyCode = incoming.dailyCode;
            sched.dailyCount = incoming.dailyCount;
            sched.dailyNonce = incoming.dailyNonce;
            changed = true;
        }
        if (sched.weeklyCode != incoming.weeklyCode || sched.weeklyCount != incoming.weeklyCount || sched.weeklyNonce != incoming.weeklyNonce) {
            sched.weeklyCode = incoming.weeklyCode;
            sched.weeklyCount = incoming.weeklyCount;
            sched.weeklyNonce = incoming.weeklyNonce;
            changed = true;
        }

        if (changed) {
            data.setDirty();
            QuestScheduleEvents.SYNC.invoker().onSync(server, getScheduleSnapshot(server), false);
            for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
                org.dorlanor.stextras.quest.assignment.PlayerQuestAssignmentService.ensurePlayerMatchesSchedule(server, sp);
            }
        }
    }

    public static void forceRoll(MinecraftServer server, boolean daily, boolean weekly) {
        if (!isMaster()) return;
        QuestScheduleSavedData data = QuestScheduleSavedData.get(server);
        QuestSchedule s = data.schedule();
        boolean changed = false;

        if (daily) {
            // The code is left as it is, so a forced reroll differs from a new day only by the
            // raised nonce and the new count.
            s.dailyNonce++;
            // The nanoTime salt makes forced rolls vary from call to call, unlike timed rolls. 1 +
            // nextInt(3) gives 1 to 3 and 3 + nextInt(3) gives 3 to 5, the same ranges as the
            // timed rolls.
            s.dailyCount = 1 + RandomSource.create(seedFor(server, System.nanoTime())).nextInt(3);
            changed = true;
        }
        if (weekly) {
            s.weeklyNonce++;
            s.weeklyCount = 3 + RandomSource.create(seedFor(server, System.nanoTime() ^ 0x5f3759dfL)).nextInt(3);
            changed = true;
        }

        if (changed) {
            data.setDirty();
            QuestScheduleEvents.SYNC.invoker().onSync(server, getScheduleSnapshot(server), true);
            for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
                org.dorlanor.stextras.quest.assignment.PlayerQuestAssignmentService.ensurePlayerMatchesSchedule(server, sp);
            }
        }
    }

    public static QuestSchedule getScheduleSnapshot(MinecraftServer server) {
        QuestScheduleSavedData data = QuestScheduleSavedData.get(server);
        QuestSchedule s = data.schedule();
        // A detached copy, so SYNC listeners can't change the stored schedule; counts below zero
        // are clamped to 0.
        QuestSchedule copy = new QuestSchedule();
        copy.dailyCode = s.dailyCode;
        copy.dailyCount = Math.max(0, s.dailyCount);
        copy.dailyNonce = s.dailyNonce;
        copy.weeklyCode = s.weeklyCode;
        copy.weeklyCount = Math.max(0, s.weeklyCount);
        copy.weeklyNonce = s.weeklyNonce;
        return copy;
    }

    private static long seedFor(MinecraftServer server, long salt) {
        long world = server.overworld().getSeed();
        // The salt is multiplied by a fixed constant and XORed with the world seed, so consecutive
        // salts such as neighbouring day codes don't give consecutive seeds.
        return world ^ (salt * 0x9E3779B97F4A7C15L);
    }

    private static int rollBetween(MinecraftServer server, long salt, int minInclusive, int maxInclusive) {
        RandomSource rnd = RandomSource.create(seedFor(server, salt ^ 0xC0FFEEL));
        // nextInt(max - min + 1) yields 0 to max - min, so a range of 1 to 3 returns 1, 2 or 3.
        return minInclusive + rnd.nextInt(maxInclusive - minInclusive + 1);
    }
}
