/* Small replacement for FTB Quests' ServerQuestFile (library): the server's quest file, built in code or loaded
   from NBT ({quests:[{id, title, tasks:[{id, type, ...}], rewards:[{id, type, auto_claim, ...}]}]}), its team data
   and the login check that submits tasks asking for it. Constructing one makes it INSTANCE (FTBQuests does so at
   server start). */
package dev.ftb.mods.ftbquests.quest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiFunction;

import dev.ftb.mods.ftbquests.quest.reward.Reward;
import dev.ftb.mods.ftbquests.quest.reward.RewardTypes;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbquests.quest.task.TaskTypes;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerQuestFile {
    public static ServerQuestFile INSTANCE;

    public final MinecraftServer server;
    private final Map<Long, QuestObjectBase> objects = new LinkedHashMap<>();
    private final List<Quest> quests = new ArrayList<>();
    private final Map<UUID, TeamData> teams = new HashMap<>();
    private final Map<UUID, UUID> playerTeams = new HashMap<>();
    private long lastId;

    public ServerQuestFile(MinecraftServer server) {
        this.server = server;
        INSTANCE = this;
    }

    public Collection<QuestObjectBase> getAllObjects() {
        return Collections.unmodifiableCollection(objects.values());
    }

    public List<Quest> getQuests() {
        return Collections.unmodifiableList(quests);
    }

    /**
     * Ids count up from the highest id seen so far and skip any already in use, so a file built in
     * code gets 1, 2, 3 and so on; FTB Quests instead draws random 64-bit ids.
     */
    public long newID() {
        do {
            lastId++;
        } while (objects.containsKey(lastId));
        return lastId;
    }

    private Quest addQuest(Quest quest) {
        add(quest);
        quests.add(quest);
        return quest;
    }

    private Task addTask(Quest quest, Task task) {
        add(task);
        quest.tasks.add(task);
        return task;
    }

    private Reward addReward(Quest quest, Reward reward) {
        add(reward);
        quest.rewards.add(reward);
        return reward;
    }

    private void add(QuestObjectBase object) {
        if (objects.putIfAbsent(object.id, object) != null) {
            throw new IllegalStateException("Duplicate quest object id " + object.getCodeString());
        }
    }

    /** Replaces all quests with those in the tag; ids missing from it are allocated, unknown types fail. */
    public void load(CompoundTag data, HolderLookup.Provider provider) {
        objects.clear();
        quests.clear();
        lastId = 0L;
        for (Tag q : data.getList("quests", Tag.TAG_COMPOUND)) {
            CompoundTag questTag = (CompoundTag) q;
            Quest quest = addQuest(new Quest(idOf(questTag)));
            quest.readData(questTag, provider);
            for (Tag t : questTag.getList("tasks", Tag.TAG_COMPOUND)) {
                addTask(quest, read((CompoundTag) t, quest, provider, (id, qu) -> typeOf(TaskTypes.TYPES, (CompoundTag) t).createTask(id, qu)));
            }
            for (Tag r : questTag.getList("rewards", Tag.TAG_COMPOUND)) {
                addReward(quest, read((CompoundTag) r, quest, provider, (id, qu) -> typeOf(RewardTypes.TYPES, (CompoundTag) r).createReward(id, qu)));
            }
        }
    }

    private long idOf(CompoundTag tag) {
        long id = tag.contains("id") ? tag.getLong("id") : newID();
        lastId = Math.max(lastId, id);
        return id;
    }

    private <T extends QuestObjectBase> T read(CompoundTag tag, Quest quest, HolderLookup.Provider provider, BiFunction<Long, Quest, T> factory) {
        T object = factory.apply(idOf(tag), quest);
        object.readData(tag, provider);
        return object;
    }

    private static <T> T typeOf(Map<ResourceLocation, T> types, CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("type"));
        T type = id == null ? null : types.get(id);
        if (type == null) {
            throw new IllegalArgumentException("Unknown quest object type '" + tag.getString("type") + "'");
        }
        return type;
    }

    /** A player without a team is in their own team, whose id is the player's UUID. */
    public TeamData getTeamData(ServerPlayer player) {
        // A player never given a team through setTeam falls back to a team keyed by their own
        // UUID. FTB Quests instead takes the player's team from FTB Teams.
        return getOrCreateTeamData(playerTeams.getOrDefault(player.getUUID(), player.getUUID()));
    }

    public TeamData getOrCreateTeamData(UUID teamId) {
        return teams.computeIfAbsent(teamId, id -> new TeamData(this, id));
    }

    /** Moves the player into the team (created if new). */
    public void setTeam(UUID player, UUID teamId) {
        playerTeams.put(player, teamId);
    }

    Collection<UUID> getMembers(UUID teamId) {
        List<UUID> members = new ArrayList<>();
        if (!playerTeams.containsKey(teamId) && teams.containsKey(teamId)) {
            members.add(teamId);
        }
        playerTeams.forEach((player, team) -> {
            if (team.equals(teamId) && !members.contains(player)) {
                members.add(player);
            }
        });
        return members;
    }

    /** Submits every not yet completed task that asks to be checked on login. */
    public void checkOnLogin(ServerPlayer player) {
        TeamData data = getTeamData(player);
        for (Quest quest : quests) {
            for (Task task : quest.tasks) {
                if (task.checkOnLogin() && !data.isCompleted(task)) {
                    task.submitTask(data, player);
                }
            }
        }
    }
}
