/*
 * Runs the per-player quest setup sequence and gives callers one entry point into the assignment
 * services. setupQuests first brings the server-wide schedule up to date, then aligns the player's
 * scheduled quests with it, grants required quests to a player with no quest state, and finally
 * fills repeatable and race-prestige quests. The schedule must be refreshed before the player is
 * validated against it, since validation reads the saved schedule. The other public methods only
 * forward to ScheduledQuestAssignmentService or RacePrestigeAssignmentService.
 */
package org.dorlanor.stextras.quest.assignment;

import io.github.manasmods.tensura.storage.TensuraStorages;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.quest.schedule.QuestSchedule;
import org.dorlanor.stextras.quest.schedule.QuestScheduleSavedData;
import org.dorlanor.stextras.quest.schedule.QuestScheduleService;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.storage.quest.ISTExtrasQuests;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;

public final class PlayerQuestAssignmentService {

    public static void setupQuests(MinecraftServer server, ServerPlayer player) {
        QuestScheduleService.ensureScheduleUpToDate(server);
        ensurePlayerMatchesSchedule(server, player);
        ensureRequiredApplied(player);
        RepeatableQuestService.ensureRepeatablesApplied(player);
        // Passes syncToClient false, so this step sends no packet even if it changes the store;
        // the dirty flag stays set for a later sync.
        RacePrestigeAssignmentService.ensureForCurrentRace(player, false, false);
    }

    /**
     * Reads the schedule from the server's saved data and the quest store attached to the player.
     */
    public static void ensurePlayerMatchesSchedule(MinecraftServer server, ServerPlayer player) {
        QuestSchedule schedule = QuestScheduleSavedData.get(server).schedule();
        STExtrasQuestStorage store = ((ISTExtrasQuests) player).stextras$getQuests();

        // Pruning runs before validation so the check sees only the ids left after pruning.
        store.pruneUnavailableQuestIds();

        // The boolean from validateAgainst is passed on unchanged as the freshReroll flag.
        boolean fresh = store.validateAgainst(schedule);
        applyCurrentToPlayer(server, player, fresh);
    }

    public static void applyCurrentToPlayer(MinecraftServer server, ServerPlayer player, boolean freshReroll) {
        ScheduledQuestAssignmentService.applyCurrentToPlayer(server, player, freshReroll);
    }

    /**
     * Unlike the call inside setupQuests, this overload and the next one sync the store to the
     * client when it is dirty.
     */
    public static void ensureRacePrestigeForCurrentRace(ServerPlayer player) {
        RacePrestigeAssignmentService.ensureForCurrentRace(player);
    }

    public static void ensureRacePrestigeForCurrentRace(ServerPlayer player, boolean statFirst) {
        RacePrestigeAssignmentService.ensureForCurrentRace(player, statFirst);
    }

    public static boolean tryCompleteRacePrestigeForCurrentRace(ServerPlayer player) {
        return RacePrestigeAssignmentService.tryCompleteForCurrentRace(player);
    }

    public static void rerollPlayerQuestsDaily(net.minecraft.server.MinecraftServer server, ServerPlayer player) {
        ScheduledQuestAssignmentService.rerollPlayerQuestsDaily(server, player);
    }

    public static void rerollPlayerQuestsWeekly(net.minecraft.server.MinecraftServer server, ServerPlayer player) {
        ScheduledQuestAssignmentService.rerollPlayerQuestsWeekly(server, player);
    }

    public static void rerollPlayerQuestsBoth(net.minecraft.server.MinecraftServer server, ServerPlayer player) {
        ScheduledQuestAssignmentService.rerollPlayerQuestsBoth(server, player);
    }

    public static void rerollPlayerQuests(net.minecraft.server.MinecraftServer server, ServerPlayer player, boolean daily, boolean weekly) {
        ScheduledQuestAssignmentService.rerollPlayerQuests(server, player, daily, weekly);
    }

    /**
     * Only a player with no active and no completed quests gets required quests. The Tensura reset
     * counter is passed on so the selector can choose by reset count. The check sees the store as
     * the schedule step left it.
     */
    private static void ensureRequiredApplied(ServerPlayer player) {
        Set<ResourceLocation> active = STExtarsStorage.Quests.active(player);
        Set<ResourceLocation> completed = STExtarsStorage.Quests.completed(player);
        if (active.isEmpty() && completed.isEmpty()) {
            int resetCounter = TensuraStorages.getPlayerDataFrom(player).getResetCounter();
            RequiredQuestSelector.applyRequiredOnCharacterReset(player, resetCounter);
        }
    }

    private PlayerQuestAssignmentService() {
    }
}
