/* Small replacement for FTB Quests' Quest (library): a quest of the quest file holding its tasks and rewards. */
package dev.ftb.mods.ftbquests.quest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import dev.ftb.mods.ftbquests.quest.reward.Reward;
import dev.ftb.mods.ftbquests.quest.task.Task;

public class Quest extends QuestObjectBase {
    final List<Task> tasks = new ArrayList<>();
    final List<Reward> rewards = new ArrayList<>();

    public Quest(long id) {
        super(id);
    }

    public List<Task> getTasks() {
        return Collections.unmodifiableList(tasks);
    }

    public List<Reward> getRewards() {
        return Collections.unmodifiableList(rewards);
    }
}
