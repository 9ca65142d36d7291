/*
 * Keeps the registered repeatable quests active for each player unless they are on cooldown.
 * ensureRepeatablesApplied drops stored state for ids no longer in the repeatable pool, restarts
 * quests whose cooldown has expired, and activates every pool quest that has no cooldown.
 * Cooldowns are compared with the current epoch second. canStartRepeatable and tryStartRepeatable
 * cover starting a single quest on demand.
 */
package org.dorlanor.stextras.quest.assignment;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.quest.definition.QuestDefinition;
import org.dorlanor.stextras.quest.registry.QuestRegistry;
import org.dorlanor.stextras.storage.quest.ISTExtrasQuests;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;

public final class RepeatableQuestService {

    /**
     * Returns false for an unknown or non-repeatable id, a quest that is already active, or one
     * still on cooldown.
     */
    public static boolean canStartRepeatable(ServerPlayer player, ResourceLocation questId) {
        QuestDefinition def = QuestRegistry.INSTANCE.byId(questId);
        if (def == null || def.category != QuestCategory.REPEATABLE) return false;
        STExtrasQuestStorage s = ((ISTExtrasQuests) player).stextras$getQuests();
        if (s.active(QuestCategory.REPEATABLE).contains(questId)) return false;
        return !s.isOnCooldown(questId);
    }

    public static long repeatableCooldownRemaining(ServerPlayer player, ResourceLocation questId) {
        STExtrasQuestStorage s = ((ISTExtrasQuests) player).stextras$getQuests();
        return s.cooldownRemaining(questId);
    }

    /**
     * A started quest always begins at progress 0, even if old progress was stored.
     */
    public static boolean tryStartRepeatable(ServerPlayer player, ResourceLocation questId) {
        if (!canStartRepeatable(player, questId)) return false;
        STExtrasQuestStorage s = ((ISTExtrasQuests) player).stextras$getQuests();
        s.addActive(questId);
        s.setProgress(questId, 0);
        return true;
    }

    public static void ensureRepeatablesApplied(ServerPlayer player) {
        STExtrasQuestStorage s = ((ISTExtrasQuests) player).stextras$getQuests();
        List<QuestDefinition> pool = QuestRegistry.INSTANCE.byCategory(QuestCategory.REPEATABLE);

        // Sized at twice the pool, with a minimum of 16, so the set holds every pool id without
        // resizing.
        Set<ResourceLocation> poolIds = new HashSet<>(Math.max(16, pool.size() * 2));
        for (QuestDefinition p : pool) poolIds.add(p.id);

        long now = Instant.now().getEpochSecond();

        ArrayList<ResourceLocation> activeCopy = new ArrayList<>(s.active(QuestCategory.REPEATABLE));
        for (ResourceLocation id : activeCopy) {
            if (!poolIds.contains(id)) {
                // Active ids outside the pool are only removed from the active set, while
                // completed and progress entries below go through resetQuest. All three also lose
                // their cooldown.
                s.removeActive(id);
                s.clearCooldown(id);
            }
        }

        ArrayList<ResourceLocation> compCopy = new ArrayList<>(s.completed(QuestCategory.REPEATABLE));
        for (ResourceLocation id : compCopy) {
            if (!poolIds.contains(id)) {
                s.resetQuest(id);
                s.clearCooldown(id);
            }
        }

        ArrayList<ResourceLocation> progCopy = new ArrayList<>(s.progressMap(QuestCategory.REPEATABLE).keySet());
        for (ResourceLocation id : progCopy) {
            if (!poolIds.contains(id)) {
                s.resetQuest(id);
                s.clearCooldown(id);
            }
        }

        // Taken after pruning, so removed ids no longer appear. The later pool loop reads this
        // snapshot, not the live cooldowns.
        Map<ResourceLocation, Long> cooldowns = s.getCooldownsSnapshot();

        Set<ResourceLocation> active = new HashSet<>(s.active(QuestCategory.REPEATABLE));

        // Expired cooldowns are cleared and their quests restarted
        for (Map.Entry<ResourceLocation, Long> e : cooldowns.entrySet()) {
            ResourceLocation id = e.getKey();
            long until = e.getValue();
            // A value of 0 or less means no cooldown. For example, until 1000 with now 1200 is
            // expired, so the cooldown is cleared and the quest restarts if it is in the pool.
            if (until > 0 && until <= now) {
                s.clearCooldown(id);
                if (poolIds.contains(id) && !active.contains(id)) {
                    s.addActive(id);
                    s.setProgress(id, 0);
                    active.add(id);
                }
            }
        }

        // Quests with a snapshot value above now stay inactive. For example, until 1500 with now
        // 1200 waits another 300 seconds. Quests restarted in the loop above are already in active
        // and are skipped here.
        for (QuestDefinition q : pool) {
            ResourceLocation id = q.id;
            if (active.contains(id)) continue;
            long until = cooldowns.getOrDefault(id, 0L);
            if (until <= 0) {
                s.addActive(id);
                s.setProgress(id, 0);
                active.add(id);
            }
        }
    }

    private RepeatableQuestService() {
    }
}
