/*
 * Manages race-prestige quests, each of which belongs to one race id. ensureForCurrentRace resets
 * stored state for prestige quests that are no longer registered or that belong to a race other
 * than the player's current one. It then clears leftover state if that race is already completed.
 * Otherwise, when the ImmediateRaceQuests config is on and the player has no further evolutions,
 * it assigns every quest of that race and may seed kill progress from vanilla statistics.
 * tryCompleteForCurrentRace records the race as completed once all of its quests are in the
 * completed set, then fires an event, clears the race's quest state, syncs and grants the
 * soul-grade reward. Client syncs go through syncIfDirty, so they happen only when the store is
 * dirty.
 */
package org.dorlanor.stextras.quest.assignment;

import dev.architectury.registry.registries.Registrar;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.EntityType;

import org.dorlanor.stextras.event.STPlayerEvents;
import org.dorlanor.stextras.net.STExtrasQuestSync;
import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.quest.definition.QuestDefinition;
import org.dorlanor.stextras.quest.definition.QuestObjectiveType;
import org.dorlanor.stextras.quest.registry.QuestRegistry;
import org.dorlanor.stextras.quest.registry.RacePrestigeMetadataRegistry;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.storage.quest.ISTExtrasQuests;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;
import org.dorlanor.stextras.utils.PrestigeUtils;

public final class RacePrestigeAssignmentService {

    /**
     * Defaults to statFirst false with syncing on. The statFirst argument is not used by the
     * three-argument overload, whose seeding reads each quest's own statFirst flag.
     */
    public static void ensureForCurrentRace(ServerPlayer player) {
        ensureForCurrentRace(player, false, true);
    }

    public static void ensureForCurrentRace(ServerPlayer player, boolean statFirst) {
        ensureForCurrentRace(player, statFirst, true);
    }

    public static void ensureForCurrentRace(ServerPlayer player, boolean statFirst, boolean syncToClient) {
        STExtrasQuestStorage store = ((ISTExtrasQuests) player).stextras$getQuests();

        pruneUnavailableRacePrestigeQuests(store);
        pruneStartedRaceMessagesWithoutState(store);

        Optional<ResourceLocation> maybeRace = currentRaceId(player);
        // A player without a race only gets the pruning above, followed by a sync if it changed
        // anything.
        if (maybeRace.isEmpty()) {
            syncIfDirty(player, store, syncToClient, false);
            return;
        }

        ResourceLocation race = maybeRace.get();

        List<QuestDefinition> racePrestigeQuests = QuestRegistry.INSTANCE.byCategory(QuestCategory.RACE_PRESTIGE).stream()
                .filter(q -> race.equals(q.race))
                .toList();

        Set<ResourceLocation> validForRace = racePrestigeQuests.stream().map(q -> q.id).collect(Collectors.toSet());

        // Active, in-progress and completed prestige quests of any other race are reset, for
        // example after a race change. The collections are copied so resetQuest can change the
        // store without disturbing the loop.
        for (ResourceLocation id : new ArrayList<>(store.active(QuestCategory.RACE_PRESTIGE))) {
            if (!validForRace.contains(id)) store.resetQuest(id);
        }
        for (ResourceLocation id : new ArrayList<>(store.progressMap(QuestCategory.RACE_PRESTIGE).keySet())) {
            if (!validForRace.contains(id)) store.resetQuest(id);
        }
        for (ResourceLocation id : new ArrayList<>(store.completed(QuestCategory.RACE_PRESTIGE))) {
            if (!validForRace.contains(id)) store.resetQuest(id);
        }

        // A completed race has its leftover quest state cleared and never gets its quests assigned
        // again.
        if (store.hasCompletedRace(race)) {
            clearCompletedRaceQuestState(store, race);
            syncIfDirty(player, store, syncToClient, false);
            return;
        }

        if (PrestigeUtils.CONFIG_PRESTIGE.ImmediateRaceQuests && isAtMaxEvolution(player)) {
            // Passing no triggering ids and an action amount of 0 means each quest's full kill
            // statistic is used as its seed.
            applyRaceQuests(player, store, racePrestigeQuests, Set.of(), 0);
        }

        syncIfDirty(player, store, syncToClient, false);
    }

    /**
     * Returns true only on the call that newly completes the race. Later calls return false
     * because hasCompletedRace is checked first.
     */
    public static boolean tryCompleteForCurrentRace(ServerPlayer player) {
        Optional<ResourceLocation> raceOpt = STExtarsStorage.Quests.currentRaceId(player);
        if (raceOpt.isEmpty()) return false;
        ResourceLocation currentRace = raceOpt.get();

        STExtrasQuestStorage store = ((ISTExtrasQuests) player).stextras$getQuests();
        if (store.hasCompletedRace(currentRace)) return false;

        List<QuestDefinition> raceQuests = QuestRegistry.INSTANCE.byCategory(QuestCategory.RACE_PRESTIGE).stream()
                .filter(q -> currentRace.equals(q.race))
                .toList();
        // This guard is needed because allMatch over an empty list is true, so a race with no
        // quests would otherwise count as completed at once.
        if (raceQuests.isEmpty()) return false;

        Set<ResourceLocation> completedIds = store.completed(QuestCategory.RACE_PRESTIGE);
        boolean completedAll = raceQuests.stream().map(q -> q.id).allMatch(completedIds::contains);
        if (!completedAll) return false;

        // The race is recorded before its quest state is cleared, because clearing resets the
        // completed ids that the check above relied on.
        store.addCompletedRace(currentRace);
        STPlayerEvents.fireRacePrestigeCompleted(player, currentRace);
        clearCompletedRaceQuestState(store, currentRace);
        syncIfDirty(player, store, true, true);

        // A reward of 0 or less leaves the soul grade unchanged. For example, a grade of 3 plus a
        // reward of 2 gives 5.
        int reward = RacePrestigeMetadataRegistry.INSTANCE.soulGradeReward(currentRace);
        if (reward > 0) {
            int current = STExtarsStorage.Player.getSoulGrade(player);
            STExtarsStorage.Player.setSoulGrade(player, current + reward);
        }

        return true;
    }

    /**
     * Resets every stored prestige id that no longer exists in the registry, whichever race it
     * belongs to. It then drops started-race messages left without any quest state.
     */
    private static void pruneUnavailableRacePrestigeQuests(STExtrasQuestStorage store) {
        Set<ResourceLocation> validPrestigeIds = QuestRegistry.INSTANCE.byCategory(QuestCategory.RACE_PRESTIGE).stream()
                .map(q -> q.id)
                .collect(Collectors.toSet());

        for (ResourceLocation id : new ArrayList<>(store.active(QuestCategory.RACE_PRESTIGE))) {
            if (!validPrestigeIds.contains(id)) {
                store.resetQuest(id);
            }
        }

        for (ResourceLocation id : new ArrayList<>(store.progressMap(QuestCategory.RACE_PRESTIGE).keySet())) {
            if (!validPrestigeIds.contains(id)) {
                store.resetQuest(id);
            }
        }

        for (ResourceLocation id : new ArrayList<>(store.completed(QuestCategory.RACE_PRESTIGE))) {
            if (!validPrestigeIds.contains(id)) {
                store.resetQuest(id);
            }
        }

        pruneStartedRaceMessagesWithoutState(store);
    }

    /**
     * Quests already active or completed are skipped, so repeating a call adds nothing and returns
     * false. Progress is written only when the seed is positive, leaving other new quests with no
     * progress entry.
     */
    public static boolean applyRaceQuests(
            ServerPlayer player,
            STExtrasQuestStorage store,
            List<QuestDefinition> racePrestigeQuests,
            Set<ResourceLocation> triggeringQuestIds,
            int currentActionAmount
    ) {
        boolean assignedAny = false;
        Set<ResourceLocation> triggering = triggeringQuestIds == null ? Set.of() : new HashSet<>(triggeringQuestIds);

        for (QuestDefinition q : racePrestigeQuests) {
            if (store.active(QuestCategory.RACE_PRESTIGE).contains(q.id) || store.completed(QuestCategory.RACE_PRESTIGE).contains(q.id)) {
                continue;
            }

            store.addActive(q.id);
            assignedAny = true;

            // The triggering action is counted separately, so it is left out of the stat-based seed
            int countedAmount = triggering.contains(q.id) ? currentActionAmount : 0;
            int seed = initialProgressOnStart(player, q, countedAmount);
            if (seed > 0) {
                store.setProgress(q.id, seed);
            }
        }

        return assignedAny;
    }

    /**
     * Returns empty when the player has no race or the race registry has no id for it.
     */
    private static Optional<ResourceLocation> currentRaceId(ServerPlayer player) {
        Optional<ManasRaceInstance> raceInstance = RaceAPI.getRaceFrom(player).getRace();
        if (raceInstance.isEmpty()) return Optional.empty();
        Registrar<ManasRace> registry = RaceAPI.getRaceRegistry();
        return Optional.ofNullable(registry.getId(raceInstance.get().getRace()));
    }

    private static void clearCompletedRaceQuestState(STExtrasQuestStorage store, ResourceLocation completedRace) {
        clearQuestState(store, new ArrayList<>(store.active(QuestCategory.RACE_PRESTIGE)), completedRace);
        clearQuestState(store, new ArrayList<>(store.completed(QuestCategory.RACE_PRESTIGE)), completedRace);
        clearQuestState(store, new ArrayList<>(store.progressMap(QuestCategory.RACE_PRESTIGE).keySet()), completedRace);
        store.clearStartedRaceMessage(completedRace);
    }

    /**
     * Ids with no definition, or whose race differs, are left untouched.
     */
    private static void clearQuestState(STExtrasQuestStorage store, List<ResourceLocation> ids, ResourceLocation completedRace) {
        for (ResourceLocation id : ids) {
            QuestDefinition quest = QuestRegistry.INSTANCE.byId(id);
            if (quest != null && completedRace.equals(quest.race)) {
                store.resetQuest(id);
            }
        }
    }

    /**
     * Only KILL quests with statFirst set and a positive amount are seeded. The seed is the kill
     * statistic minus the amount counted elsewhere (negatives treated as 0), floored at 0 and
     * capped at the amount. For example, amount 10, 14 kills and an action amount of 1 give 13,
     * capped to 10; 5 kills give 4.
     */
    public static int initialProgressOnStart(ServerPlayer player, QuestDefinition quest, int currentActionAmount) {
        if (quest == null || !quest.statFirst) return 0;
        if (quest.creator != QuestObjectiveType.KILL) return 0;
        if (quest.amount <= 0) return 0;

        int required = Math.max(1, quest.amount);
        int killsFromStats = computeInitialKillProgressFromStats(player, quest);
        int seed = Math.max(0, killsFromStats - Math.max(0, currentActionAmount));
        return Math.min(seed, required);
    }

    /**
     * Listed entity types take precedence. The mob category is used only when no tags are set, and
     * tag-based quests get no seed.
     */
    private static int computeInitialKillProgressFromStats(ServerPlayer player, QuestDefinition quest) {
        if (!quest.types.isEmpty()) {
            int sum = 0;
            for (ResourceLocation typeId : quest.types) {
                // The registry answers unknown ids with its default (pig), so they are skipped by key.
                if (BuiltInRegistries.ENTITY_TYPE.containsKey(typeId)) {
                    sum += getKillStat(player, BuiltInRegistries.ENTITY_TYPE.get(typeId));
                }
            }
            return sum;
        }

        if (quest.mobCategory != null && (quest.tags == null || quest.tags.isEmpty())) {
            int sum = 0;
            // Walks every registered entity type. A failure for one type is ignored so it does not
            // abort the whole sum.
            for (EntityType<?> entityType : BuiltInRegistries.ENTITY_TYPE) {
                try {
                    if (entityType.getCategory() == quest.mobCategory) {
                        sum += getKillStat(player, entityType);
                    }
                } catch (Throwable ignored) {
                }
            }
            return sum;
        }

        return 0;
    }

    /**
     * Any failure reading the statistic counts as 0 kills.
     */
    private static int getKillStat(ServerPlayer player, EntityType<?> entityType) {
        try {
            return player.getStats().getValue(Stats.ENTITY_KILLED.get(entityType));
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * Unknown ids are ignored, so state left only by unregistered quests does not count for the
     * race.
     */
    private static boolean hasRaceQuestState(STExtrasQuestStorage store, ResourceLocation raceId) {
        for (ResourceLocation id : store.active(QuestCategory.RACE_PRESTIGE)) {
            QuestDefinition quest = QuestRegistry.INSTANCE.byId(id);
            if (quest != null && raceId.equals(quest.race)) return true;
        }
        for (ResourceLocation id : store.completed(QuestCategory.RACE_PRESTIGE)) {
            QuestDefinition quest = QuestRegistry.INSTANCE.byId(id);
            if (quest != null && raceId.equals(quest.race)) return true;
        }
        for (ResourceLocation id : store.progressMap(QuestCategory.RACE_PRESTIGE).keySet()) {
            QuestDefinition quest = QuestRegistry.INSTANCE.byId(id);
            if (quest != null && raceId.equals(quest.race)) return true;
        }
        return false;
    }

    /**
     * A started-race message is kept only while its race still has active, completed or
     * in-progress prestige quests.
     */
    private static void pruneStartedRaceMessagesWithoutState(STExtrasQuestStorage store) {
        for (ResourceLocation raceId : new ArrayList<>(store.getStartedRaceMessages())) {
            if (!hasRaceQuestState(store, raceId)) {
                store.clearStartedRaceMessage(raceId);
            }
        }
    }

    /**
     * Max evolution means the player has a race that offers no next evolutions. A player without a
     * race returns false.
     */
    private static boolean isAtMaxEvolution(ServerPlayer player) {
        Optional<ManasRaceInstance> current = RaceAPI.getRaceFrom(player).getRace();
        return current.isPresent() && current.get().getNextEvolutions(player).isEmpty();
    }

    /**
     * The dirty flag is cleared only after a send. With syncToClient false, changes stay marked
     * for a later sync.
     */
    private static void syncIfDirty(ServerPlayer player, STExtrasQuestStorage store, boolean syncToClient, boolean includeRaceIds) {
        if (syncToClient && store.isDirty()) {
            if (includeRaceIds) {
                STExtrasQuestSync.sendWithRaceIds(player, store.toNet());
            } else {
                STExtrasQuestSync.sendTo(player, store.toNet());
            }
            store.clearDirty();
        }
    }

    private RacePrestigeAssignmentService() {
    }
}
