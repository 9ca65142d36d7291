/*
 * Gives static access to one mod's per-player data: reincarnation essence, Soul Grade, locked
 * skills and quest progress. Server methods cast the ServerPlayer to the storage interfaces, and
 * client methods read the same values from the local player, defaulting to zero, empty or null
 * when that player or its storage is absent. Player turns Soul Grade into a level using thresholds
 * taken from a config override, from race reward totals, or from a list the server synced. Lock
 * limits and unlock costs come from config, and setters fire STPlayerEvents only when the stored
 * value actually changes. Quests keeps the client's synced race data in static fields that the
 * accept*Sync methods replace.
 */
package org.dorlanor.stextras.storage;

import dev.architectury.registry.registries.Registrar;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.config.STPrestigeConfig;
import org.dorlanor.stextras.config.STSkillLockConfig;
import org.dorlanor.stextras.event.STPlayerEvents;
import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.quest.definition.QuestDefinition;
import org.dorlanor.stextras.quest.registry.QuestRegistry;
import org.dorlanor.stextras.quest.registry.RacePrestigeMetadataRegistry;
import org.dorlanor.stextras.quest.schedule.QuestScheduleService;
import org.dorlanor.stextras.storage.player.ISTExtrasPlayer;
import org.dorlanor.stextras.storage.player.client.ClientBossKills;
import org.dorlanor.stextras.storage.player.client.ClientSTExtrasPlayerStorage;
import org.dorlanor.stextras.storage.quest.ISTExtrasQuests;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;
import org.dorlanor.stextras.storage.quest.client.ClientSTExtrasQuests;

/**
 * High-level facade for interacting with STExtras mod data. This class
 * delegates to the player and quest storage interfaces.
 */
public final class STExtarsStorage {

    // --- Player entry points --------------------------------------------------------------
    public static ISTExtrasPlayer player(ServerPlayer player) {
        // The cast succeeds only when the runtime player object implements ISTExtrasPlayer;
        // otherwise it throws ClassCastException, so there is no null fallback on the server side.
        return (ISTExtrasPlayer) player;
    }

    // --- Quest entry points ---------------------------------------------------------------
    public static STExtrasQuestStorage quests(ServerPlayer player) {
        // Same cast contract as player(): the ServerPlayer must implement ISTExtrasQuests, and the
        // storage object is whatever that accessor hands back.
        return ((ISTExtrasQuests) player).stextras$getQuests();
    }

    // --- Sided access helpers -------------------------------------------------------------
    public static ClientSTExtrasPlayerStorage clientPlayer() {
        // Minecraft.getInstance().player is null before a world is joined, and the instanceof
        // pattern then yields null, so every client-side caller must handle a null result.
        LocalPlayer player = Minecraft.getInstance().player;
        return player instanceof ClientSTExtrasPlayerStorage access ? access : null;
    }

    public static STExtrasQuestStorage clientQuests() {
        // Returns null both when there is no local player and when it lacks the quest accessor, so
        // callers such as Quests.getClient() must null-check.
        LocalPlayer player = Minecraft.getInstance().player;
        return player instanceof ClientSTExtrasQuests access ? access.stextras$clientQuests() : null;
    }

    private STExtarsStorage() {}

    // --- Player facade --------------------------------------------------------------------
    public static final class Player {

        /**
         * Number of Soul Grade levels. It fixes how many entries splitSoulGradeThresholds creates
         * and how many normalizeSoulGradeThresholds keeps.
         */
        private static final int SOUL_GRADE_LEVEL_COUNT = 6;
        /**
         * Last-resort thresholds, used only when no usable override exists and the summed race
         * rewards plus auto bonus are not positive.
         */
        private static final List<Integer> DEFAULT_SOUL_GRADE_LEVEL_THRESHOLDS = List.of(20, 40, 60, 80, 100, 120);
        /**
         * Indexed by Soul Grade level 0..6, so level 0 allows no locks. Config may replace it, and
         * getMaxLocksForSoulGradeLevel clamps the index to whatever length is active.
         */
        private static final List<Integer> DEFAULT_MAX_LOCKS_PER_LEVEL =
                List.of(0, 1, 1, 2, 2, 2, 3);
        /**
         * Thresholds pushed by the server. It is null until acceptSoulGradeLevelSync runs, and
         * volatile so a write from the sync path is visible to later client reads on other
         * threads.
         */
        private static volatile List<Integer> CLIENT_SOUL_GRADE_LEVEL_THRESHOLDS = null;

        public static final STPrestigeConfig CONFIG_PRESTIGE =
                ConfigRegistry.getConfig(STPrestigeConfig.class);
        public static final STSkillLockConfig CONFIG_SKILL_LOCK =
                ConfigRegistry.getConfig(STSkillLockConfig.class);

        // Reincarnation Essence API. The client-side read defaults to 0 when no storage is present.
        public static int getReincarnationEssence(ServerPlayer player) {
            return STExtarsStorage.player(player).getReincarnationEssence();
        }
        public static void setReincarnationEssence(ServerPlayer player, int amount) {
            // Both values are read back from storage instead of trusting amount, so the event
            // reports what storage holds, and it does not fire for a no-op set.
            int before = getReincarnationEssence(player);
            STExtarsStorage.player(player).setReincarnationEssence(amount);
            int after = getReincarnationEssence(player);
            if (before != after) {
                STPlayerEvents.fireReincarnationEssenceChanged(player, before, after);
            }
        }

        /**
         * Client overload reads the local player's storage and reports 0 when none is present.
         */
        public static int getReincarnationEssence() {
            ClientSTExtrasPlayerStorage storage = clientPlayer();
            return storage != null ? storage.getReincarnationEssence() : 0;
        }

        // Soul Grade, used for skill lock thresholds.
        public static int getSoulGrade(ServerPlayer player) {
            return STExtarsStorage.player(player).getSoulGrade();
        }

        public static int getSoulGrade() {
            ClientSTExtrasPlayerStorage storage = clientPlayer();
            return storage != null ? storage.getSoulGrade() : 0;
        }

        public static void setSoulGrade(ServerPlayer player, int value) {
            // Reads back before and after the write, exactly as setReincarnationEssence does, so
            // fireSoulGradeChanged only sees real changes.
            int before = getSoulGrade(player);
            STExtarsStorage.player(player).setSoulGrade(value);
            int after = getSoulGrade(player);
            if (before != after) {
                STPlayerEvents.fireSoulGradeChanged(player, before, after);
            }
        }

        // Soul Grade level is the number of level thresholds the player's Soul Grade has reached.
        public static int getSoulGradeLevel(ServerPlayer player) {
            // The server always resolves thresholds from its own config and race registry and
            // never from the synced client copy.
            return getSoulGradeLevel(getSoulGrade(player), resolveSoulGradeLevelThresholds());
        }

        public static int getSoulGradeLevel() {
            // The client uses resolveSoulGradeLevelThresholdsClient, which prefers the
            // server-synced list unless the local config override is on.
            return getSoulGradeLevel(getSoulGrade(), resolveSoulGradeLevelThresholdsClient());
        }

        public static List<Integer> getSoulGradeLevelThresholds() {
            // Returns an unmodifiable copy, so the threshold list cannot be changed through it.
            return List.copyOf(resolveSoulGradeLevelThresholds());
        }

        public static double getRequiredEpToUnlockSkill() {
            // A negative configured EP cost is treated as 0, so a misconfigured value can never
            // make unlocking impossible on this criterion.
            return Math.max(0.0D, CONFIG_SKILL_LOCK.getNeededEPToUnlockSkill);
        }

        public static int getRequiredSoulGradeToUnlockSkill() {
            return Math.max(0, CONFIG_SKILL_LOCK.getSoulGradeCostToUnlockSkill);
        }

        public static double getRequiredMagiculeToUnlockSkill() {
            // The magicule cost is always half the EP cost; for example, 1000 EP required gives
            // 500 magicule required.
            return getRequiredEpToUnlockSkill() / 2.0D;
        }

        public static int getMaxLocksForSoulGradeLevel(int soulGradeLevel) {
            List<Integer> maxLocksPerLevel = resolveMaxLocksPerLevel();
            // The level is clamped into the list's range. With the default seven-entry list, level
            // 9 reads index 6 (3 locks) and level -1 reads index 0 (0 locks).
            int index = Math.min(Math.max(0, soulGradeLevel), maxLocksPerLevel.size() - 1);
            return maxLocksPerLevel.get(index);
        }

        public static boolean isSoulGradeLevelOverrideEnabled() {
            return CONFIG_PRESTIGE.overrideSoulGradeLevels;
        }

        public static int getTotalConfiguredSoulGrade() {
            // Adds up the Soul Grade reward of every race id in the prestige metadata registry.
            // This is the maximum a player could earn from race prestige.
            int total = RacePrestigeMetadataRegistry.INSTANCE.getAllRaceIds().stream()
                    .mapToInt(RacePrestigeMetadataRegistry.INSTANCE::soulGradeReward)
                    .sum();
            // The auto-level bonus counts only when the thresholds are derived automatically, that
            // is, when the override is off.
            if (!CONFIG_PRESTIGE.overrideSoulGradeLevels) {
                total += getAdditionalSoulGradeForAutoLevels();
            }
            return Math.max(0, total);
        }

        public static int getAdditionalSoulGradeForAutoLevels() {
            return Math.max(0, CONFIG_PRESTIGE.additionalSoulGradeForAutoLevels);
        }

        /**
         * Level 0 or below needs nothing. Levels past the last threshold reuse it: with the
         * defaults, level 3 gives index 2 (60) and level 10 is clamped to index 5 (120).
         */
        public static int getSoulGradeRequiredForLevel(int level) {
            if (level <= 0) {
                return 0;
            }
            List<Integer> thresholds = resolveSoulGradeLevelThresholds();
            int index = Math.min(level, thresholds.size()) - 1;
            return thresholds.get(index);
        }

        public static void acceptSoulGradeLevelSync(List<Integer> thresholds) {
            // A null argument clears the synced list, which makes the client fall back to
            // resolving thresholds locally. A non-null list is stored as an unmodifiable copy.
            CLIENT_SOUL_GRADE_LEVEL_THRESHOLDS = thresholds == null ? null : List.copyOf(thresholds);
        }

        /**
         * Returns the boosted reincarnation essence amount for the given quest category.
         *
         * <p>If {@code questREBoost} is on, the base is positive and the category type flag is set,
         * each RE point is scaled by {@code 1 + prestige * questREBoostAmount}. Otherwise base is returned.
        */
        public static int GetREBoosted(int prestige, int baseRe, QuestCategory category) {
            // All three conditions must hold to boost: the global toggle, a positive base and a
            // per-category flag. Any other case returns baseRe unchanged.
            if (!CONFIG_PRESTIGE.questREBoost || baseRe <= 0 || !shouldBoostQuestReward(category)) {
                return baseRe;
            }
            // Example: prestige 2, boost amount 0.25, base 100 gives 100 * 1.5 = 150. The int cast
            // truncates fractions toward zero.
            return (int) (baseRe * (1D + prestige * CONFIG_PRESTIGE.questREBoostAmount));
        }

        private static boolean shouldBoostQuestReward(QuestCategory category) {
            if (category == null) {
                return false;
            }
            // Switch expression over the enum with no default, so every QuestCategory constant
            // must be listed here. Race-prestige rewards are never boosted.
            return switch (category) {
                case DAILY -> CONFIG_PRESTIGE.questREBoostDaily;
                case WEEKLY -> CONFIG_PRESTIGE.questREBoostWeekly;
                case REQUIRED -> CONFIG_PRESTIGE.questREBoostRequired;
                case REPEATABLE -> CONFIG_PRESTIGE.questREBoostRepeatable;
                case RACE_PRESTIGE -> false;
            };
        }

        public static List<ResourceLocation> getLockedSkills(ServerPlayer player) {
            return STExtarsStorage.player(player).getLockedSkills();
        }

        public static List<ResourceLocation> getLockedSkills() {
            ClientSTExtrasPlayerStorage storage = clientPlayer();
            // Returns a fresh mutable copy when storage exists and an immutable empty list when it
            // does not.
            return storage != null ? new ArrayList<>(storage.getLockedSkills()) : List.of();
        }

        public static boolean lockSkill(ServerPlayer player, ResourceLocation id) {
            // The event fires only when storage reports the skill was newly added, so locking a
            // skill that is already locked stays silent.
            boolean locked = STExtarsStorage.player(player).addLockedSkill(id);
            if (locked) {
                STPlayerEvents.fireSkillLockChanged(player, id, true);
            }
            return locked;
        }

        public static boolean unlockSkill(ServerPlayer player, ResourceLocation id) {
            // Mirrors lockSkill: fireSkillLockChanged(..., false) fires only when storage actually
            // removed the id.
            boolean unlocked = STExtarsStorage.player(player).removeLockedSkill(id);
            if (unlocked) {
                STPlayerEvents.fireSkillLockChanged(player, id, false);
            }
            return unlocked;
        }

        public static List<ResourceLocation> getAdminLockedSkills(ServerPlayer player) {
            return STExtarsStorage.player(player).getAdminLockedSkills();
        }

        public static List<ResourceLocation> getAdminLockedSkills() {
            ClientSTExtrasPlayerStorage storage = clientPlayer();
            return storage != null ? new ArrayList<>(storage.getAdminLockedSkills()) : List.of();
        }

        public static boolean isSkillLocked(ServerPlayer player, ResourceLocation id) {
            // A skill counts as locked if it appears in either the player's own list or the admin
            // list.
            return isSkillLocked(id, getLockedSkills(player), getAdminLockedSkills(player));
        }

        public static boolean isSkillLocked(ResourceLocation id) {
            return isSkillLocked(id, getLockedSkills(), getAdminLockedSkills());
        }

        public static boolean isSkillAdminLocked(ServerPlayer player, ResourceLocation id) {
            return isSkillAdminLocked(id, getAdminLockedSkills(player));
        }

        public static boolean isSkillAdminLocked(ResourceLocation id) {
            return isSkillAdminLocked(id, getAdminLockedSkills());
        }

        public static boolean isSkillValid(ResourceLocation id) {
            // Validity is a string match of the id's namespace:path form against the config list,
            // so entries must be written in exactly that form.
            return id != null && CONFIG_SKILL_LOCK.validSkillsTOLock.contains(id.toString());
        }

        public static boolean hasAvailableSkillLockSlot(ServerPlayer player) {
            // Only player locks count against the slot limit; admin-locked skills do not use up
            // slots.
            return getLockedSkills(player).size()
                    < getMaxLocksForSoulGradeLevel(getSoulGradeLevel(player));
        }

        public static boolean hasAvailableSkillLockSlot() {
            return getLockedSkills().size() < getMaxLocksForSoulGradeLevel(getSoulGradeLevel());
        }

        public static boolean canLockSkill(ServerPlayer player, ResourceLocation id) {
            return canLockSkill(
                    id, getLockedSkills(player), getAdminLockedSkills(player), getSoulGradeLevel(player));
        }

        public static boolean canLockSkill(ResourceLocation id) {
            return canLockSkill(id, getLockedSkills(), getAdminLockedSkills(), getSoulGradeLevel());
        }

        public static boolean canUnlockSkill(ServerPlayer player, ResourceLocation id) {
            // EP and magicule are read live from the Tensura existence storage at check time.
            IExistence existence = TensuraStorages.getExistenceFrom(player);
            return canUnlockSkill(
                    id,
                    getLockedSkills(player),
                    getAdminLockedSkills(player),
                    getSoulGrade(player),
                    existence.getEP(),
                    existence.getMagicule());
        }

        public static boolean canUnlockSkill(ResourceLocation id, double ep, double magicule) {
            // Client overload takes EP and magicule from the caller, since these are not read from
            // the local player here.
            return canUnlockSkill(
                    id, getLockedSkills(), getAdminLockedSkills(), getSoulGrade(), ep, magicule);
        }

        public static MutableComponent soulGradeLabel() {
            // Uses the client-side level, so this label reflects synced or locally resolved
            // thresholds. Any level of 6 or more maps to the top key.
            int level = getSoulGradeLevel();
            String key;
            if (level <= 0) {
                key = "stextras.soul_grade.none";
            } else if (level == 1) {
                key = "stextras.soul_grade.low";
            } else if (level == 2) {
                key = "stextras.soul_grade.medium";
            } else if (level == 3) {
                key = "stextras.soul_grade.high";
            } else if (level == 4) {
                key = "stextras.soul_grade.greater";
            } else if (level == 5) {
                key = "stextras.soul_grade.grand";
            } else {
                key = "stextras.soul_grade.supreme";
            }
            return Component.translatable(key);
        }

        /**
         * Counts thresholds in list order until the first one not reached. With the defaults, Soul
         * Grade 65 passes 20, 40 and 60, stops at 80, and gives level 3.
         */
        private static int getSoulGradeLevel(int soulGrade, List<Integer> thresholds) {
            // Zero or negative Soul Grade returns level 0 without scanning the thresholds.
            if (soulGrade <= 0) {
                return 0;
            }

            int level = 0;
            for (int threshold : thresholds) {
                if (soulGrade < threshold) {
                    break;
                }
                level++;
            }
            return Math.min(level, thresholds.size());
        }

        /**
         * Priority order: a non-empty normalized config override, then an even split of the
         * configured total, then the hard-coded defaults.
         */
        private static List<Integer> resolveSoulGradeLevelThresholds() {
            if (CONFIG_PRESTIGE.overrideSoulGradeLevels) {
                List<Integer> override =
                        normalizeSoulGradeThresholds(CONFIG_PRESTIGE.soulGradeLevelThresholds);
                if (!override.isEmpty()) {
                    return override;
                }
            }

            // Computed fresh on each call, so changes to the race registry or config take effect
            // without caching.
            int totalConfiguredSoulGrade = getTotalConfiguredSoulGrade();
            if (totalConfiguredSoulGrade > 0) {
                return splitSoulGradeThresholds(totalConfiguredSoulGrade);
            }

            return DEFAULT_SOUL_GRADE_LEVEL_THRESHOLDS;
        }

        private static List<Integer> resolveSoulGradeLevelThresholdsClient() {
            // With the override on, the client trusts its own config and ignores any synced list.
            if (CONFIG_PRESTIGE.overrideSoulGradeLevels) {
                return resolveSoulGradeLevelThresholds();
            }
            // The volatile field is read once into a local, so the null check and the return use
            // the same list even if a sync replaces it in between.
            List<Integer> synced = CLIENT_SOUL_GRADE_LEVEL_THRESHOLDS;
            if (synced != null && !synced.isEmpty()) {
                return synced;
            }
            return resolveSoulGradeLevelThresholds();
        }

        /**
         * Splits the total into six rising cut points, computed in double and rounded up. A total
         * of 100 gives 17, 34, 50, 67, 84, 100, and the last point always equals the total.
         */
        private static List<Integer> splitSoulGradeThresholds(int totalConfiguredSoulGrade) {
            List<Integer> thresholds = new ArrayList<>(SOUL_GRADE_LEVEL_COUNT);
            for (int level = 1; level <= SOUL_GRADE_LEVEL_COUNT; level++) {
                thresholds.add((int) Math.ceil((double) totalConfiguredSoulGrade * level / SOUL_GRADE_LEVEL_COUNT));
            }
            return thresholds;
        }

        /**
         * Always produces six non-decreasing entries with the first at least 1. Missing entries
         * repeat the previous one, and entries beyond six are ignored. Example: [10, 5, -3]
         * becomes six 10s.
         */
        private static List<Integer> normalizeSoulGradeThresholds(List<Integer> configuredThresholds) {
            if (configuredThresholds == null || configuredThresholds.isEmpty()) {
                return List.of();
            }

            List<Integer> normalized = new ArrayList<>(SOUL_GRADE_LEVEL_COUNT);
            int last = 0;
            for (int i = 0; i < SOUL_GRADE_LEVEL_COUNT; i++) {
                int current = i < configuredThresholds.size()
                        ? Math.max(0, configuredThresholds.get(i))
                        : last;
                // Raising each entry to at least the previous one keeps the list sorted, which the
                // early break in getSoulGradeLevel depends on.
                int minimum = i == 0 ? 1 : last;
                if (current < minimum) {
                    current = minimum;
                }
                normalized.add(current);
                last = current;
            }
            if (normalized.get(normalized.size() - 1) <= 0) {
                return List.of();
            }
            return List.copyOf(normalized);
        }

        /**
         * Locking requires a valid id that is not already locked in either list, plus a free slot
         * at the given level.
         */
        private static boolean canLockSkill(
                ResourceLocation id,
                List<ResourceLocation> lockedSkills,
                List<ResourceLocation> adminLockedSkills,
                int soulGradeLevel) {
            return isSkillValid(id)
                    && !isSkillLocked(id, lockedSkills, adminLockedSkills)
                    && lockedSkills.size() < getMaxLocksForSoulGradeLevel(soulGradeLevel);
        }

        /**
         * Unlocking requires a valid, player-locked skill that is not admin-locked, plus EP, Soul
         * Grade and magicule at or above their costs. Nothing is deducted here.
         */
        private static boolean canUnlockSkill(
                ResourceLocation id,
                List<ResourceLocation> lockedSkills,
                List<ResourceLocation> adminLockedSkills,
                int soulGrade,
                double ep,
                double magicule) {
            return isSkillValid(id)
                    && !isSkillAdminLocked(id, adminLockedSkills)
                    && isSkillInList(lockedSkills, id)
                    && ep >= getRequiredEpToUnlockSkill()
                    && soulGrade >= getRequiredSoulGradeToUnlockSkill()
                    && magicule >= getRequiredMagiculeToUnlockSkill();
        }

        private static boolean isSkillLocked(
                ResourceLocation id,
                List<ResourceLocation> lockedSkills,
                List<ResourceLocation> adminLockedSkills) {
            return isSkillInList(lockedSkills, id) || isSkillAdminLocked(id, adminLockedSkills);
        }

        private static boolean isSkillAdminLocked(ResourceLocation id, List<ResourceLocation> adminLockedSkills) {
            return isSkillInList(adminLockedSkills, id);
        }

        private static boolean isSkillInList(List<ResourceLocation> skills, ResourceLocation id) {
            // A null id is never treated as present, so the null-id paths all return false.
            return id != null && skills.contains(id);
        }

        private static List<Integer> resolveMaxLocksPerLevel() {
            // Null or empty config falls back to the defaults. Otherwise null entries become 0 and
            // negative counts are clamped to 0.
            List<Integer> configured = CONFIG_SKILL_LOCK.maxLocksPerLevel;
            if (configured == null || configured.isEmpty()) {
                return DEFAULT_MAX_LOCKS_PER_LEVEL;
            }

            List<Integer> normalized = new ArrayList<>(configured.size());
            for (Integer rawValue : configured) {
                normalized.add(Math.max(0, rawValue == null ? 0 : rawValue));
            }
            if (normalized.isEmpty()) {
                return DEFAULT_MAX_LOCKS_PER_LEVEL;
            }
            return List.copyOf(normalized);
        }

        private Player() {}
    }

    // --- Quest facade ---------------------------------------------------------------------
    public static final class Quests {

        /**
         * The race list synced from the server. It is null until acceptRaceIdsSync, and while
         * null, allRaceIdsClient derives races from local quest definitions.
         */
        private static volatile Set<ResourceLocation> CLIENT_KNOWN_RACE_IDS = null;
        /**
         * Race id to ordered quest ids, synced from the server. acceptRaceQuestsSync clears it and
         * refills it as a whole, and it uses a concurrent map so reads during a sync do not fail.
         */
        private static final Map<ResourceLocation, List<ResourceLocation>> CLIENT_RACE_QUEST_IDS =
                new ConcurrentHashMap<>();

        /**
         * Which races have Soul Grade race-prestige quests + rewards turned OFF via
         * {@code STPrestigeConfig.disabledRacePrestigeRaces}.
         *
         * Invalid {@code namespace:path} entries are ignored. Evaluated fresh on
         * each call, so an added/removed id takes effect immediately.
         */
        public static Set<ResourceLocation> disabledRacePrestigeRaces() {
            // Ids that tryParse rejects are skipped. Duplicates collapse, and the result is an
            // unmodifiable copy.
            Set<ResourceLocation> out = new LinkedHashSet<>();
            for (String raw : Player.CONFIG_PRESTIGE.disabledRacePrestigeRaces) {
                ResourceLocation id = ResourceLocation.tryParse(raw);
                if (id != null) out.add(id);
            }
            return Set.copyOf(out);
        }

        /** Whether Soul Grade race-prestige quests/rewards are active for {@code raceId}.
         * Returns {@code false} for a null id. */
        public static boolean isRacePrestigeEnabled(ResourceLocation raceId) {
            // Rebuilds the disabled set on every call, so repeated checks re-parse the config list
            // each time.
            return raceId != null && !disabledRacePrestigeRaces().contains(raceId);
        }

        public static STExtrasQuestStorage get(ServerPlayer player) {
            return STExtarsStorage.quests(player);
        }

        public static STExtrasQuestStorage getClient() {
            return STExtarsStorage.clientQuests();
        }

        public static Set<ResourceLocation> active(ServerPlayer player) {
            // Each server query returns an unmodifiable copy, so changes to it cannot reach the
            // stored quest state.
            return Set.copyOf(get(player).activeAll());
        }

        public static Set<ResourceLocation> active(ServerPlayer player, QuestCategory category) {
            return Set.copyOf(get(player).active(category));
        }

        public static Set<ResourceLocation> completed(ServerPlayer player) {
            return Set.copyOf(get(player).completedAll());
        }

        public static Set<ResourceLocation> completed(ServerPlayer player, QuestCategory category) {
            return Set.copyOf(get(player).completed(category));
        }

        public static void addActive(ServerPlayer player, ResourceLocation id) {
            get(player).addActive(id);
        }

        public static void removeActive(ServerPlayer player, ResourceLocation id) {
            get(player).removeActive(id);
        }

        public static Optional<ResourceLocation> currentRaceId(ServerPlayer player) {
            // No race gives empty. A race whose type has no registry id also gives empty through
            // ofNullable.
            Optional<ManasRaceInstance> race = RaceAPI.getRaceFrom(player).getRace();
            if (race.isEmpty()) {
                return Optional.empty();
            }
            Registrar<ManasRace> registry = RaceAPI.getRaceRegistry();
            return Optional.ofNullable(registry.getId(race.get().getRace()));
        }

        public static Set<ResourceLocation> activeClient() {
            STExtrasQuestStorage storage = getClient();
            // An empty set when there is no client quest storage, otherwise an unmodifiable copy.
            return storage == null ? Set.of() : Set.copyOf(storage.activeAll());
        }

        public static Set<ResourceLocation> activeClient(QuestCategory category) {
            STExtrasQuestStorage storage = getClient();
            return storage == null ? Set.of() : Set.copyOf(storage.active(category));
        }

        public static Set<ResourceLocation> completedClient() {
            STExtrasQuestStorage storage = getClient();
            // Unlike its siblings, this returns storage.completedAll() directly without
            // Set.copyOf.
            return storage == null ? Set.of() : storage.completedAll();
        }

        public static Set<ResourceLocation> completedClient(QuestCategory category) {
            STExtrasQuestStorage storage = getClient();
            return storage == null ? Set.of() : Set.copyOf(storage.completed(category));
        }

        public static int progressClient(ResourceLocation id) {
            STExtrasQuestStorage storage = getClient();
            // Without client storage, progress reads 0 and cooldown reads 0, which callers cannot
            // tell apart from real values.
            return storage == null ? 0 : storage.getProgress(id);
        }

        public static long cooldownRemainingClient(ResourceLocation id) {
            STExtrasQuestStorage storage = getClient();
            return storage == null ? 0L : storage.cooldownRemaining(id);
        }

        public static Set<ResourceLocation> completedRacesClient() {
            STExtrasQuestStorage storage = getClient();
            return storage == null ? Set.of() : Set.copyOf(storage.getCompletedRaces());
        }

        public static boolean hasCompletedRaceClient(ResourceLocation raceId) {
            STExtrasQuestStorage storage = getClient();
            return storage != null && storage.hasCompletedRace(raceId);
        }

        public static Set<ResourceLocation> allRaceIdsClient() {
            // Prefer the synced race list; otherwise derive race ids from the local
            // race-prestige quest definitions.
            Set<ResourceLocation> cached = CLIENT_KNOWN_RACE_IDS;
            // A copy is returned so callers never hold the volatile field's own set.
            if (cached != null) return Set.copyOf(cached);
            Set<ResourceLocation> out = new LinkedHashSet<>();
            for (QuestDefinition quest : QuestRegistry.INSTANCE.byCategoryClient(QuestCategory.RACE_PRESTIGE)) {
                // An explicit race field wins over inference from the id path. Quests yielding
                // neither are dropped.
                ResourceLocation raceId = quest.race != null ? quest.race : inferRaceIdFromQuestId(quest.id);
                if (raceId != null) {
                    out.add(raceId);
                }
            }
            return out;
        }

        public static List<QuestDefinition> raceQuestsClient(ResourceLocation raceId) {
            if (raceId == null) {
                return List.of();
            }
            // A missing or empty synced entry falls back to local race-prestige quests whose race
            // field matches. That fallback does not infer races from ids.
            List<ResourceLocation> ids = CLIENT_RACE_QUEST_IDS.get(raceId);
            if (ids == null || ids.isEmpty()) {
                return QuestRegistry.INSTANCE.byCategoryClient(QuestCategory.RACE_PRESTIGE).stream()
                        .filter(quest -> raceId.equals(quest.race))
                        .toList();
            }
            List<QuestDefinition> quests = new ArrayList<>(ids.size());
            for (ResourceLocation questId : ids) {
                // Synced ids unknown to the client's quest registry are skipped, so the result can
                // be shorter than the synced list.
                QuestDefinition quest = QuestRegistry.INSTANCE.byIdClient(questId);
                if (quest != null) {
                    quests.add(quest);
                }
            }
            return quests;
        }

        public static long secondsUntilNextDaily() {
            // Negative schedule results are clamped to 0, so callers never see a countdown below
            // zero.
            return Math.max(0L, QuestScheduleService.secondsUntilNextDailyUtc());
        }

        public static long secondsUntilNextWeekly() {
            return Math.max(0L, QuestScheduleService.secondsUntilNextWeeklyUtc());
        }

        public static void acceptRaceIdsSync(Set<ResourceLocation> ids) {
            // Stored as a mutable copy. Passing null restores local derivation in
            // allRaceIdsClient.
            CLIENT_KNOWN_RACE_IDS = ids == null ? null : new LinkedHashSet<>(ids);
        }

        public static void acceptRaceQuestsSync(Map<ResourceLocation, List<ResourceLocation>> map) {
            // Clearing first ensures races left out of the new sync do not linger. A null or empty
            // map leaves it empty, so raceQuestsClient falls back to local definitions.
            CLIENT_RACE_QUEST_IDS.clear();
            if (map == null || map.isEmpty()) {
                return;
            }
            CLIENT_RACE_QUEST_IDS.putAll(map);
        }

        // Reads the race from quest ids shaped like "race_prestige/<race>/...".
        private static ResourceLocation inferRaceIdFromQuestId(ResourceLocation questId) {
            if (questId == null) return null;
            // Example: "ns:race_prestige/human/kill" splits to race_prestige, human, kill and
            // yields "ns:human". Fewer than two segments or another first segment gives null.
            String[] parts = questId.getPath().split("/");
            if (parts.length >= 2 && "race_prestige".equals(parts[0])) {
                String raceKey = parts[1];
                String full = raceKey.contains(":") ? raceKey : questId.getNamespace() + ":" + raceKey;
                return ResourceLocation.tryParse(full);
            }
            return null;
        }

        private Quests() {}
    }

    // --- Client-side facade ---------------------------------------------------------------
    public static final class Client {
        /**
         * Thin aliases over the outer client accessors, sharing their null-when-absent behavior.
         */
        public static ClientSTExtrasPlayerStorage player() {
            return clientPlayer();
        }

        public static STExtrasQuestStorage quests() {
            return clientQuests();
        }

        public static int bossKills() {
            // Boss kill count is held entirely in ClientBossKills; these two methods only forward
            // to it.
            return ClientBossKills.get();
        }

        public static void setBossKills(int value) {
            ClientBossKills.set(value);
        }

        private Client() {}
    }
}
