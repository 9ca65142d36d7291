/*
 * Picks REQUIRED quest ids for a prestige level and installs them on a player.
 * selectRequiredForPrestige takes the registry's REQUIRED quests for that prestige, or for the
 * nearest prestige that has any, and buckets them by rarity. It then makes questCountForPrestige
 * draws: each draw picks a rarity by the rarityWeightsForPrestige weights through
 * weightedRandomRarity, then picks a quest in that rarity, skipping used ids and duplicate
 * signatures. applyRequiredOnCharacterReset seeds the RNG, runs the selection against the
 * signatures of the current REQUIRED set, then replaces that set.
 */
package org.dorlanor.stextras.quest.assignment;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;

import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.quest.definition.QuestDefinition;
import org.dorlanor.stextras.quest.definition.QuestRarity;
import org.dorlanor.stextras.quest.registry.QuestRegistry;
import org.dorlanor.stextras.storage.quest.ISTExtrasQuests;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;

/**
 * Helper for assigning REQUIRED quests.
 *
 * <p>This mirrors ScheduledQuestAssignmentService but is scoped to REQUIRED quests
 * and supports being called immediately on demand (no QuestSchedule involved).</p>
 */
public final class RequiredQuestSelector {

    /**
     * Select REQUIRED quest ids for a given prestige.
     */
    public static List<ResourceLocation> selectRequiredForPrestige(int prestige, RandomSource rng) {
        // An empty set means the selection starts with no blocked signatures.
        return selectRequiredForPrestige(prestige, rng, Set.of());
    }

    /**
     * Select REQUIRED quest ids for a given prestige, avoiding any duplicate-signature collisions.
     */
    public static List<ResourceLocation> selectRequiredForPrestige(int prestige, RandomSource rng,
            Set<String> blockedSignatures) {
        // Get all REQUIRED quests
        Map<Integer, List<QuestDefinition>> questsByPrestige = QuestRegistry.INSTANCE
            .byCategory(QuestCategory.REQUIRED).stream()
            .collect(Collectors.groupingBy(q -> q.prestige));

        // Get quests for current prestige, or fall back to the closest prestige.
        List<QuestDefinition> questsForPrestige = questsByPrestige
            .getOrDefault(prestige, List.of());

        // Fallback to the nearest prestige key; with keys {3, 7} and prestige 5, both are 2 away
        // and the lower one, 3, wins.
        if (questsForPrestige.isEmpty()) {
            // Find closest prestige (lower one on ties)
            Optional<Integer> closestPrestige = questsByPrestige.keySet().stream()
                    .min(Comparator.comparingInt((Integer p) -> Math.abs(p - prestige))
                    .thenComparingInt(p -> p));
            // The key comes from the map's own key set, so get always finds a list here.
            questsForPrestige = closestPrestige.map(questsByPrestige::get).orElse(List.of());
        }

        // Reached only when the registry holds no REQUIRED quests at all.
        if (questsForPrestige.isEmpty()) {
            return List.of();
        }

        // Organize by rarity
        Map<QuestRarity, List<QuestDefinition>> questsByRarity = new EnumMap<>(QuestRarity.class);
        // Every rarity gets an empty list up front, so later lookups by rarity find a list even
        // when no quest has that rarity.
        for (QuestRarity r : QuestRarity.values()) {
            questsByRarity.put(r, new ArrayList<>());
        }
        for (QuestDefinition q : questsForPrestige) {
            questsByRarity.computeIfAbsent(q.rarity, k -> new ArrayList<>()).add(q);
        }

        // Determine quest count
        int questCount = questCountForPrestige(prestige);
        // Guarantees at least one draw per call.
        questCount = Math.max(1, questCount);

        // Calculate rarity weights
        Map<QuestRarity, Integer> rarityWeights = rarityWeightsForPrestige(prestige, rng);

        List<ResourceLocation> selected = new ArrayList<>();
        Set<ResourceLocation> used = new HashSet<>();
        // The caller's signatures are copied into a new set, so the signatures added after each
        // draw do not change the caller's set.
        Set<String> usedSignatures = QuestDuplicateSignatures.shouldSkipDupes()
            ? new HashSet<>(blockedSignatures)
            : Set.of();

        for (int i = 0; i < questCount; i++) {
            // Build available weights (only rarities with remaining quests)
            Map<QuestRarity, Integer> availableWeights = new EnumMap<>(QuestRarity.class);
            int totalWeight = 0;
            for (Map.Entry<QuestRarity, Integer> entry : rarityWeights.entrySet()) {
                QuestRarity rarity = entry.getKey();
                List<QuestDefinition> available = questsByRarity.getOrDefault(rarity, List.of())
                        .stream()
                        .filter(q -> !used.contains(q.id))
                        .filter(q -> !QuestDuplicateSignatures.isBlocked(q, usedSignatures))
                        .toList();

                // A rarity stays in the draw only if its weight is positive and it still has an
                // unused, unblocked quest. Weights cut to 0 by the integer cast in
                // rarityWeightsForPrestige drop out here.
                if (entry.getValue() > 0 && !available.isEmpty()) {
                    availableWeights.put(rarity, entry.getValue());
                    totalWeight += entry.getValue();
                }
            }

            QuestDefinition chosen = null;

            if (totalWeight > 0) {
                // Only rarities with candidates are offered, so the list rebuilt below matches the
                // one that qualified the rarity.
                QuestRarity rarity = weightedRandomRarity(rng, availableWeights);
                List<QuestDefinition> rarityList = questsByRarity.getOrDefault(rarity, List.of()).stream()
                        .filter(q -> !used.contains(q.id))
                        .filter(q -> !QuestDuplicateSignatures.isBlocked(q, usedSignatures))
                        .toList();

                if (!rarityList.isEmpty()) {
                    chosen = rarityList.get(rng.nextInt(rarityList.size()));
                }
            }

            // Fallback: pick any remaining
            if (chosen == null) {
                // Fallback for when no positively weighted rarity has candidates. For example, at
                // prestige 0 only NOVICE and ADEPT carry weight, so a prestige whose quests are
                // all EXPERT is served from here, picking uniformly among every unused, unblocked
                // quest.
                List<QuestDefinition> remaining = questsForPrestige.stream()
                        .filter(q -> !used.contains(q.id))
                        .filter(q -> !QuestDuplicateSignatures.isBlocked(q, usedSignatures))
                        .toList();
                if (remaining.isEmpty()) {
                    // Stops early, so the result can hold fewer than questCount ids.
                    break;
                }
                chosen = remaining.get(rng.nextInt(remaining.size()));
            }

            // Recording the id and signature before the next draw is what keeps later draws from
            // repeating the quest or its signature.
            used.add(chosen.id);
            QuestDuplicateSignatures.addSignature(usedSignatures, chosen);
            selected.add(chosen.id);
        }

        return selected;
    }

    /**
     * Apply a fresh REQUIRED quest set for a player's prestige.
     *
     * <p>This clears all current REQUIRED quests and assigns the selected set.</p>
     */
    public static void applyRequiredOnCharacterReset(ServerPlayer player, int prestige) {
        // Multiplication binds tighter than XOR, so the salt is (prestige * 31) XOR the epoch
        // second; for prestige 2 that is 62 ^ seconds. Two resets at the same prestige within the
        // same second on the same world get the same seed.
        RandomSource rng = RandomSource.create(seedFor(player.server, (long) prestige * 31L ^ Instant.now().getEpochSecond()));

        STExtrasQuestStorage store = ((ISTExtrasQuests) player).stextras$getQuests();
        // Signatures are read before the category is cleared, so the new set avoids the signatures
        // of the quests it replaces.
        Set<String> blockedSignatures = QuestDuplicateSignatures
            .collectActiveSignatures(store, QuestCategory.REQUIRED);

        List<ResourceLocation> chosen = selectRequiredForPrestige(prestige, rng, blockedSignatures);

        // Clear existing REQUIRED quests
        store.clearCategory(QuestCategory.REQUIRED);

        // Add new quests
        for (ResourceLocation id : chosen) {
            store.addActive(id);
        }
    }

    // =============================================================================
    // Selection Helpers
    // =============================================================================

    public static QuestRarity weightedRandomRarity(RandomSource rng, Map<QuestRarity, Integer> weights) {
        // A non-positive total, for example from an empty map, falls back to NOVICE.
        int totalWeight = weights.values().stream().mapToInt(Integer::intValue).sum();
        if (totalWeight <= 0) {
            return QuestRarity.NOVICE;
        }

        int roll = rng.nextInt(totalWeight);
        int current = 0;

        // Walks a cumulative sum in the map's iteration order. With NOVICE 60 and ADEPT 40, a roll
        // of 59 gives NOVICE and a roll of 60 gives ADEPT.
        for (var entry : weights.entrySet()) {
            current += entry.getValue();
            if (roll < current) {
                return entry.getKey();
            }
        }

        return QuestRarity.NOVICE;
    }

    /**
     * Calculate REQUIRED quest count based on prestige.
     */
    public static int questCountForPrestige(int prestige) {
        double minCount = 1.0;
        double maxCount = 6.0;
        double growthRate = 20.0;

        if (prestige <= 0) {
            return 1;
        }

        // The ratio grows toward 1 as prestige rises. Prestige 1: ln 2 / ln 21 ≈ 0.228, so the
        // count is 1 + 5 × 0.228 ≈ 2.14, which rounds to 2. Prestige 10: ln 11 / ln 30 ≈ 0.705,
        // giving 4.53, which rounds to 5. Prestige 100 gives about 5.82, which rounds to 6.
        double progress = Math.log(prestige + 1) / Math.log(prestige + growthRate);
        double count = minCount + (maxCount - minCount) * progress;

        return (int) Math.round(Math.min(count, maxCount));
    }

    /**
     * Get rarity weights for REQUIRED quest selection based on prestige.
     *
     * <p>Early prestige: Focus on Novice/Adept</p>
     * <p>Mid prestige: Introduce Intermediate</p>
     * <p>High prestige: More Expert/Master</p>
     */
    public static Map<QuestRarity, Integer> rarityWeightsForPrestige(int prestige, RandomSource rng) {
        Map<QuestRarity, Integer> weights = new EnumMap<>(QuestRarity.class);

        double novice = 0.0;
        double adept = 0.0;
        double intermediate = 0.0;
        double expert = 0.0;
        double master = 0.0;

        if (prestige <= 3) {
            // Early game: mostly Novice/Adept
            novice = 70 - (prestige * 10);
            // Prestige 2 gives NOVICE 50 and ADEPT 50.
            adept = 30 + (prestige * 10);
        } else if (prestige <= 7) {
            // Mid game: introduce Intermediate
            novice = Math.max(0, 10 - (prestige - 4) * 2);
            adept = Math.max(0, 60 - (prestige - 4) * 10);
            // Prestige 5 gives NOVICE 8, ADEPT 50 and INTERMEDIATE 30.
            intermediate = (prestige - 3) * 15;
        } else if (prestige <= 10) {
            // Late game: focus on Intermediate/Expert
            adept = Math.max(0, 10 - (prestige - 8) * 3);
            intermediate = Math.max(0, 70 - (prestige - 8) * 15);
            // Prestige 9 gives ADEPT 7, INTERMEDIATE 55 and EXPERT 30.
            expert = (prestige - 7) * 15;
        } else {
            // End game: Expert/Master focus
            intermediate = Math.max(0, 20 - (prestige - 10) * 2);
            expert = Math.max(0, 60 - (prestige - 10) * 5);
            // Prestige 11 gives INTERMEDIATE 18, EXPERT 55 and MASTER 10; MASTER reaches its cap
            // of 100 at prestige 29.
            master = Math.min(100, (prestige - 9) * 5);
        }

        // Add slight randomization
        double variance = 0.05;
        // Each factor lies in [0.95, 1.05), so a weight moves by under 5 percent, and a zero
        // weight stays zero.
        novice *= (1.0 + (rng.nextDouble() * 2 - 1) * variance);
        adept *= (1.0 + (rng.nextDouble() * 2 - 1) * variance);
        intermediate *= (1.0 + (rng.nextDouble() * 2 - 1) * variance);
        expert *= (1.0 + (rng.nextDouble() * 2 - 1) * variance);
        master *= (1.0 + (rng.nextDouble() * 2 - 1) * variance);

        // Normalize
        double total = novice + adept + intermediate + expert + master;
        // Prevents a division by zero, which would produce NaN shares, when every weight is zero.
        if (total <= 0) total = 1;

        // Shares are truncated, so the weights can sum to less than 100; for example, three equal
        // shares of 33.3 give 33 each, 99 in total. weightedRandomRarity rolls against the actual
        // sum.
        weights.put(QuestRarity.NOVICE, (int)((novice / total) * 100));
        weights.put(QuestRarity.ADEPT, (int)((adept / total) * 100));
        weights.put(QuestRarity.INTERMEDIATE, (int)((intermediate / total) * 100));
        weights.put(QuestRarity.EXPERT, (int)((expert / total) * 100));
        weights.put(QuestRarity.MASTER, (int)((master / total) * 100));

        return weights;
    }

    private static long seedFor(net.minecraft.server.MinecraftServer server, long salt) {
        long worldSeed = server.overworld().getSeed();
        // Multiplying by an odd 64-bit constant spreads small salt differences across the high
        // bits before they are XORed with the world seed, so a given salt yields the same seed on
        // the same world.
        return worldSeed ^ (salt * 0x9E3779B97F4A7C15L);
    }

    /**
     * Only static methods are offered, so the class is never instantiated.
     */
    private RequiredQuestSelector() {}
}
