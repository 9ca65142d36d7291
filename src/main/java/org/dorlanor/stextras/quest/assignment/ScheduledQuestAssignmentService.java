package org.dorlanor.stextras.quest.assignment;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;

import org.dorlanor.stextras.net.STExtrasQuestSync;
import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.quest.definition.QuestDefinition;
import org.dorlanor.stextras.quest.definition.QuestRarity;
import org.dorlanor.stextras.quest.registry.QuestRegistry;
import org.dorlanor.stextras.quest.schedule.QuestSchedule;
import org.dorlanor.stextras.quest.schedule.QuestScheduleSavedData;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.storage.quest.ISTExtrasQuests;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;

/**
 * Assigns DAILY and WEEKLY quests according to the shared schedule.
 *
 * <p>It does not rely on wall-clock alone; it relies on the persisted schedule + nonce.</p>
 */
public final class ScheduledQuestAssignmentService {

    /**
     * Static helpers only.
     */
    private ScheduledQuestAssignmentService() {}

    /**
     * Chance of one additional DAILY and WEEKLY quest based on the player's
     * Soul Grade level.
     *
     * Mapping:
     * soulGrade=0 (0★): +0% extra quest
     * soulGrade=1 (1★): +3% extra quest
     * soulGrade=2 (2★): +7% extra quest
     * soulGrade=3 (3★): +12% extra quest
     * soulGrade=4 (4★): +18% extra quest
     * soulGrade=5 (5★): +28% extra quest
     * soulGrade=6 (6★): +40% extra quest
     */
    private static final int[] BONUS_QUEST_PERCENT = {
            0,   // 0★
            3,   // 1★
            7,   // 2★
            12,  // 3★
            18,  // 4★
            28,  // 5★
            40   // 6★
    };

    /**
     * The column order of the weight tables must follow this order.
     */
    private static final QuestRarity[] RARITIES_ORDER = {
            QuestRarity.NOVICE,
            QuestRarity.ADEPT,
            QuestRarity.INTERMEDIATE,
            QuestRarity.EXPERT,
            QuestRarity.MASTER
    };

    /**
     * Rows are indexed by the clamped soul grade. Each row must have one column per entry in
     * RARITIES_ORDER.
     */
    private static final int[][] DAILY_RARITY_WEIGHTS = {
            // N, A, I, E, M
            {  30,  30, 25, 10,  5},  // 0★
            {  28,  30, 27, 10,  5},  // 1★
            {  26,  28, 29, 12,  5},  // 2★
            {  24,  26, 31, 14,  5},  // 3★
            {  22,  24, 33, 16,  6},  // 4★
            {  20,  22, 35, 17,  6},  // 5★
            {  18,  20, 37, 18,  7}   // 6★
    };

    private static final int[][] WEEKLY_RARITY_WEIGHTS = {
            // N, A, I, E, M
            {  20,  25, 30, 20,  5},  // 0★
            {  18,  25, 32, 20,  5},  // 1★
            {  16,  23, 34, 22,  5},  // 2★
            {  14,  21, 36, 24,  5},  // 3★
            {  12,  19, 38, 25,  6},  // 4★
            {  10,  17, 40, 26,  6},  // 5★
            {   8,  15, 42, 27,  8}   // 6★
    };

    /**
     * Ensure the player has the correct DAILY and WEEKLY quests installed
     * for the current schedule (nonce).
     *
     * @param freshReroll If true, clears all DAILY and WEEKLY quests and assigns new ones;
     *                    otherwise the current set is reconciled with the selected one.
     */
    public static void applyCurrentToPlayer(MinecraftServer server, ServerPlayer player, boolean freshReroll) {
        // Signatures of currently active DAILY and WEEKLY quests are blocked, so the new sets
        // avoid duplicating what is already active, including quests about to be removed.
        QuestSchedule schedule = QuestScheduleSavedData.get(server).schedule();
        STExtrasQuestStorage store = ((ISTExtrasQuests) player).stextras$getQuests();
        Set<String> blockedSignatures = QuestDuplicateSignatures
                .collectActiveSignatures(store, QuestCategory.DAILY, QuestCategory.WEEKLY);

        // --- Weekly ---
        Set<ResourceLocation> desiredWeekly = chooseForPlayer(
                server,
                player,
                QuestCategory.WEEKLY,
                schedule.weeklyCode,
                schedule.weeklyNonce,
                Math.max(0, schedule.weeklyCount),
                blockedSignatures
        );
        // Weekly is chosen first, and its signatures are added so daily cannot duplicate a weekly
        // pick.
        QuestDuplicateSignatures.addSignatures(blockedSignatures, desiredWeekly);

        // --- Daily ---
        Set<ResourceLocation> desiredDaily = chooseForPlayer(
                server,
                player,
                QuestCategory.DAILY,
                schedule.dailyCode,
                schedule.dailyNonce,
                Math.max(0, schedule.dailyCount),
                blockedSignatures
        );

        // Apply based on freshReroll flag
        applySetForCategory(player, QuestCategory.DAILY, desiredDaily, freshReroll);
        // Application order does not matter, since selection is already done.
        applySetForCategory(player, QuestCategory.WEEKLY, desiredWeekly, freshReroll);

        // Store last applied nonces
        store.setLastApplied(schedule.dailyCode, schedule.weeklyCode, schedule.dailyNonce, schedule.weeklyNonce);
    }

    /**
     * Rerolls the player's DAILY quests AND WEEKLY quests.
     *
     * @param server The Minecraft server.
     * @param player The player to reroll quests for.
     */
    public static void rerollPlayerQuestsBoth(MinecraftServer server, ServerPlayer player) {
        // Rerolls both categories, weekly first.
        rerollPlayerQuests(server, player, true, true);
    }

    /**
     * Rerolls the player's DAILY quests.
     *
     * @param server The Minecraft server.
     * @param player The player to reroll quests for.
     */
    public static void rerollPlayerQuestsDaily(MinecraftServer server, ServerPlayer player) {
        rerollPlayerQuests(server, player, true, false);
    }

    /**
     * Rerolls the player's WEEKLY quests.
     *
     * @param server The Minecraft server.
     * @param player The player to reroll quests for.
     */
    public static void rerollPlayerQuestsWeekly(MinecraftServer server, ServerPlayer player) {
        rerollPlayerQuests(server, player, false, true);
    }

    /**
     * Rerolls the player's DAILY and/or WEEKLY quests.
     *
     * <p>This uses a per-player reroll salt (stored in player data) so repeated rerolls
     * in the same nonce window still produce different quests.</p>
     *
     * <p>Note: This does NOT wipe all quests. It only rerolls the selected category/categories.</p>
     *
     * @param rerollDaily  Whether to reroll DAILY quests.
     * @param rerollWeekly Whether to reroll WEEKLY quests.
     */
    public static void rerollPlayerQuests(MinecraftServer server, ServerPlayer player, boolean rerollDaily, boolean rerollWeekly) {
        // Nothing is rerolled, so neither the salts nor the last-applied state change.
        if (!rerollDaily && !rerollWeekly) {
            return;
        }

        QuestSchedule schedule = QuestScheduleSavedData.get(server).schedule();
        STExtrasQuestStorage store = ((ISTExtrasQuests) player).stextras$getQuests();
        // Only signatures from categories not being rerolled are blocked. REPEATABLE is always
        // excluded from the blocked set.
        Set<String> blockedSignatures = collectBlockedSignatures(store, rerollDaily, rerollWeekly);

        // Bump the daily reroll salt (per-player) so the newly selected daily set changes.
        if (rerollDaily) {
            // The salt is bumped before chooseForPlayer reads it, so the seed changes and the
            // reroll differs from the current set.
            store.setDailyRerollSalt(store.getDailyRerollSalt() + 1);
        }

        // Bump reroll salts (per-player) so the newly selected set changes.
        if (rerollWeekly) {
            store.setWeeklyRerollSalt(store.getWeeklyRerollSalt() + 1);

            // Reroll ONLY the weekly set for this player (don't touch daily).
            Set<ResourceLocation> desiredWeekly = chooseForPlayer(
                    server,
                    player,
                    QuestCategory.WEEKLY,
                    schedule.weeklyCode,
                    schedule.weeklyNonce,
                    Math.max(0, schedule.weeklyCount),
                    blockedSignatures
            );
            QuestDuplicateSignatures.addSignatures(blockedSignatures, desiredWeekly);

            // Force reroll behavior: replace active set with new set.
            applySetForCategory(player, QuestCategory.WEEKLY, desiredWeekly, true);
        }

        if (rerollDaily) {
            Set<ResourceLocation> desiredDaily = chooseForPlayer(
                    server,
                    player,
                    QuestCategory.DAILY,
                    schedule.dailyCode,
                    schedule.dailyNonce,
                    Math.max(0, schedule.dailyCount),
                    blockedSignatures
            );

            // Force reroll behavior: replace active set with new set.
            applySetForCategory(player, QuestCategory.DAILY, desiredDaily, true);
        }

        // Last-applied is recorded even after a partial reroll.
        store.setLastApplied(schedule.dailyCode, schedule.weeklyCode, schedule.dailyNonce, schedule.weeklyNonce);

        // Sync only if something actually changed.
        if (store.isDirty()) {
            // The dirty flag is cleared only after the sync packet is sent.
            STExtrasQuestSync.sendTo(player, store.toNet());
            store.clearDirty();
        }
    }

    private static void applySetForCategory(ServerPlayer player, QuestCategory category, Set<ResourceLocation> desired, boolean freshReroll) {
        STExtrasQuestStorage store = ((ISTExtrasQuests) player).stextras$getQuests();

        // A fresh reroll wipes the category and zeroes progress, even for quests selected again.
        if (freshReroll) {
            store.clearCategory(category);
            for (ResourceLocation id : desired) {
                store.addActive(id);
                // Reset progress for fresh quests
                store.setProgress(id, 0);
            }
            return;
        }

        // 1. Identify completed quests
        Set<ResourceLocation> completed = new HashSet<>(store.completed(category));

        // 2. Determine which quests should be active: newly chosen, minus completed ones
        Set<ResourceLocation> desiredFiltered = new LinkedHashSet<>();

        for (ResourceLocation id : desired) {
            // Completed quests stay completed and are not re-added, even when the schedule selects
            // them again.
            if (!completed.contains(id)) {
                desiredFiltered.add(id);
            }
        }

        // 3. Remove active quests that are no longer desired.
        List<ResourceLocation> current = new ArrayList<>(store.active(category));
        for (ResourceLocation id : current) {
            if (!desiredFiltered.contains(id)) {
                store.removeActive(id);
                // Progress of a dropped quest is zeroed so it starts fresh if it is assigned again
                // later.
                store.setProgress(id, 0);
            }
        }

        // 4. Add NEW quests from the desired set.
        for (ResourceLocation id : desiredFiltered) {
            // Skip quests that are already active
            if (!store.active(category).contains(id)) {
                // Quests that stay active keep their progress. Only newly added ones are reset.
                store.addActive(id);
                // Reset progress for newly added quests
                store.setProgress(id, 0);
            }
        }
    }

    /**
     * The seed depends on world seed, schedule code, nonce, player UUID and reroll salt. The same
     * inputs give the same set, which makes reapplying idempotent.
     */
    private static Set<ResourceLocation> chooseForPlayer(MinecraftServer server, ServerPlayer player, QuestCategory category, long code, int nonce, int baseCount, Set<String> blockedSignatures) {
        if (baseCount <= 0) {
            return Set.of();
        }

        STExtrasQuestStorage store = ((ISTExtrasQuests) player).stextras$getQuests();

        // Per-player reroll salt for this category
        int rerollSalt;
        if (category == QuestCategory.DAILY) {
            rerollSalt = store.getDailyRerollSalt();
        } else {
            rerollSalt = store.getWeeklyRerollSalt();
        }

        // Keep seeds independent across categories by mixing in the schedule code.
        long seed = seedFor(server, code ^ ((long) nonce * 2654435769L))
                ^ player.getUUID().getMostSignificantBits()
                ^ player.getUUID().getLeastSignificantBits()
                ^ ((long) rerollSalt * 2654435769L);

        RandomSource random = RandomSource.create(seed);

        int soulIndexRaw = STExtarsStorage.Player.getSoulGradeLevel(player);

        // Clamp to the available range so an unexpected grade level can't cause index errors.
        int soulIndex = clamp(soulIndexRaw, 0, BONUS_QUEST_PERCENT.length - 1);

        // Apply soul grade bonus to quest count
        int count = applySoulBonusToCount(baseCount, soulIndex, random);

        if (count <= 0) {
            return Set.of();
        }

        List<QuestDefinition> pool = new ArrayList<>(QuestRegistry.INSTANCE.byCategory(category));
        if (pool.isEmpty()) {
            return Set.of();
        }

        Set<ResourceLocation> out = new LinkedHashSet<>();
        Set<String> usedSignatures = QuestDuplicateSignatures.shouldSkipDupes()
                ? new LinkedHashSet<>(blockedSignatures)
                : Set.of();

        // Picks are removed from the pool, so ids never repeat. The result may be smaller than
        // count when the pool or unblocked quests run out.
        for (int i = 0; i < count && !pool.isEmpty(); i++) {

            List<QuestDefinition> availablePool = QuestDuplicateSignatures.shouldSkipDupes()
                    ? pool.stream().filter(q -> !QuestDuplicateSignatures.isBlocked(q, usedSignatures)).toList()
                    : pool;
            if (availablePool.isEmpty()) {
                break;
            }

            // Roll rarity using soul-grade-based weights
            QuestRarity targetRarity = rollRarityFor(random, category, soulIndex, availablePool);

            // Try to pick quest of targetRarity from the remaining pool
            List<QuestDefinition> filtered = availablePool.stream()
                    .filter(q -> q.rarity == targetRarity)
                    .toList();

            // If no quest of that rarity left, fall back to any remaining quest
            if (filtered.isEmpty()) {
                // If the rolled rarity has no quest left, any available quest may be chosen.
                filtered = availablePool;
            }

            QuestDefinition chosen = filtered.get(random.nextInt(filtered.size()));
            out.add(chosen.id);
            pool.remove(chosen); // no duplicates
            QuestDuplicateSignatures.addSignature(usedSignatures, chosen);
        }

        return out;
    }

    private static Set<String> collectBlockedSignatures(STExtrasQuestStorage store, boolean rerollDaily, boolean rerollWeekly) {
        EnumSet<QuestCategory> excludedCategories = EnumSet.of(QuestCategory.REPEATABLE);
        if (rerollDaily) {
            excludedCategories.add(QuestCategory.DAILY);
        }
        if (rerollWeekly) {
            excludedCategories.add(QuestCategory.WEEKLY);
        }

        return QuestDuplicateSignatures.collectActiveSignatures(store, excludedCategories.toArray(QuestCategory[]::new));
    }

    /**
     * Clamp a value to an inclusive range.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Applies the soul-grade bonus to the base quest count: one extra quest
     * with the grade's {@link #BONUS_QUEST_PERCENT} chance.
     *
     * @param baseCount the quest count from the schedule.
     */
    private static int applySoulBonusToCount(int baseCount, int soulIndex, RandomSource random) {
        if (baseCount <= 0) {
            return 0;
        }

        // The index is clamped again so the method stays safe for any caller.
        int clampedIndex = clamp(soulIndex, 0, BONUS_QUEST_PERCENT.length - 1);
        int percent = BONUS_QUEST_PERCENT[clampedIndex];
        if (percent <= 0) {
            return baseCount;
        }

        // Chance to add +1 quest: percent /100.
        return random.nextInt(100) < percent ? baseCount + 1 : baseCount;
    }

    /**
     * Rolls a rarity from the category's soul-grade weights, then falls back to
     * any rarity actually present in the pool if needed, using the
     * provided RandomSource.
     */
    private static QuestRarity rollRarityFor(
            RandomSource random,
            QuestCategory category,
            int soulIndex,
            List<QuestDefinition> pool
    ) {
        // soulIndex must already be clamped to the table rows.
        int[] weightsRaw =
                (category == QuestCategory.DAILY)
                        ? DAILY_RARITY_WEIGHTS[soulIndex]
                        : WEEKLY_RARITY_WEIGHTS[soulIndex];

        // Build valid rarity + weight lists (skip zero weights and absent rarities).
        List<QuestRarity> rarities = new ArrayList<>();
        List<Integer> weights = new ArrayList<>();

        for (int i = 0; i < RARITIES_ORDER.length; i++) {
            QuestRarity r = RARITIES_ORDER[i];
            int w = weightsRaw[i];
            if (w <= 0) {
                continue;
            }

            // Rarities with no quest in the pool are dropped before the roll, so the roll always
            // lands on an existing rarity.
            boolean presentInPool = pool.stream().anyMatch(q -> q.rarity == r);
            if (!presentInPool) {
                continue;
            }

            rarities.add(r);
            weights.add(w);
        }

        // If no weighted rarity is present in the pool,
        // fall back to any rarity present in this pool.
        if (rarities.isEmpty()) {
            List<QuestRarity> available = pool.stream()
                    .map(q -> q.rarity)
                    .distinct()
                    .toList();
            // The pool is non-empty here, because callers break on an empty available pool.
            return available.get(random.nextInt(available.size()));
        }

        int total = 0;
        for (int w : weights) {
            total += w;
        }

        // Subtractive walk. With weights 30, 30, 25 and a roll of 62, the first two subtract to 2,
        // which is below 25, so the third rarity is returned.
        int roll = random.nextInt(total);
        for (int i = 0; i < rarities.size(); i++) {
            int w = weights.get(i);
            if (roll < w) {
                return rarities.get(i);
            }
            roll -= w;
        }

        // Should never hit this, but safety first.
        return rarities.get(rarities.size() - 1);
    }

    private static long seedFor(net.minecraft.server.MinecraftServer server, long salt) {
        // Mix the overworld seed with the salt.
        long worldSeed = server.overworld().getSeed();
        return worldSeed ^ (salt * 0x9E3779B97F4A7C15L);
    }
}
