/* Small replacement for FTB Quests' Task (library): a task of a quest; progress lives in the team's TeamData. */
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;
import dev.ftb.mods.ftbquests.quest.TeamData;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public abstract class Task extends QuestObjectBase {
    private final Quest quest;

    public Task(long id, Quest quest) {
        super(id);
        this.quest = quest;
    }

    public Quest getQuest() {
        return quest;
    }

    public abstract TaskType getType();

    public long getMaxProgress() {
        return 1L;
    }

    /** Whether the server submits this task for a player who logs in. */
    public boolean checkOnLogin() {
        return false;
    }

    /** Moves the team's progress for this task; the item is what was crafted, if anything. */
    public void submitTask(TeamData teamData, ServerPlayer player, ItemStack craftedItem) {
    }

    public final void submitTask(TeamData teamData, ServerPlayer player) {
        submitTask(teamData, player, ItemStack.EMPTY);
    }

    @Override
    public Component getAltTitle() {
        return getType().getDisplayName();
    }
}
