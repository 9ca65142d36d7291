/* Small replacement for FTB Quests' TeamData (library): one team's quest progress: task progress, completed
   tasks and quests (a quest completes with its last task; online members are told, as by FTB Quests' toast, and
   get its auto-claimed rewards), rewards claimed per player. Kept in memory. */
package dev.ftb.mods.ftbquests.quest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import dev.ftb.mods.ftbquests.quest.reward.Reward;
import dev.ftb.mods.ftbquests.quest.task.Task;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class TeamData {
    private final ServerQuestFile file;
    private final UUID teamId;
    private final Map<Long, Long> progress = new HashMap<>();
    private final Map<Long, Long> completed = new HashMap<>();
    private final Map<UUID, Set<Long>> claimed = new HashMap<>();

    TeamData(ServerQuestFile file, UUID teamId) {
        this.file = file;
        this.teamId = teamId;
    }

    /** The data of the player's team in the loaded server quest file, or null when no file is loaded. */
    public static TeamData get(ServerPlayer player) {
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        return file == null || player == null ? null : file.getTeamData(player);
    }

    public Collection<UUID> getMembers() {
        return file.getMembers(teamId);
    }

    public List<ServerPlayer> getOnlineMembers() {
        List<ServerPlayer> online = new ArrayList<>();
        for (UUID member : getMembers()) {
            ServerPlayer player = file.server.getPlayerList().getPlayer(member);
            if (player != null) {
                online.add(player);
            }
        }
        return online;
    }

    public boolean isCompleted(QuestObjectBase object) {
        return object != null && completed.containsKey(object.id);
    }

    /** Sets the progress (clamped to the task's maximum); at the maximum the task completes, and its quest
     *  with it once every task of the quest is complete. Lower progress takes both completions back. */
    public void setProgress(Task task, long value) {
        long max = task.getMaxProgress();
        long clamped = Math.max(0L, Math.min(max, value));
        progress.put(task.id, clamped);
        Quest quest = task.getQuest();
        if (clamped < max) {
            completed.remove(task.id);
            if (quest != null) {
                completed.remove(quest.id);
            }
            return;
        }
        long now = System.currentTimeMillis();
        completed.putIfAbsent(task.id, now);
        if (quest != null && !isCompleted(quest) && quest.tasks.stream().allMatch(this::isCompleted)) {
            completed.put(quest.id, now);
            for (ServerPlayer member : getOnlineMembers()) {
                member.sendSystemMessage(Component.literal("Quest completed: ").append(quest.getTitle()));
                quest.rewards.stream().filter(reward -> reward.autoClaim).forEach(reward -> claimReward(member, reward, true));
            }
        }
    }

    public boolean isRewardClaimed(UUID player, Reward reward) {
        return claimed.getOrDefault(player, Set.of()).contains(reward.id);
    }

    /** Claims the reward for the player once its quest is complete; false if not complete or already claimed. */
    public boolean claimReward(ServerPlayer player, Reward reward, boolean notify) {
        if (!isCompleted(reward.getQuest()) || isRewardClaimed(player.getUUID(), reward)) {
            return false;
        }
        claimed.computeIfAbsent(player.getUUID(), k -> new HashSet<>()).add(reward.id);
        reward.claim(player, notify);
        return true;
    }
}
