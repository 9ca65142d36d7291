/* Small replacement for FTB Quests' Quest (library): a quest of the quest file holding its title, tasks and rewards. */
package dev.ftb.mods.ftbquests.quest;

import java.util.ArrayList;
import java.util.List;

import dev.ftb.mods.ftbquests.quest.reward.Reward;
import dev.ftb.mods.ftbquests.quest.task.Task;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

public class Quest extends QuestObjectBase {
    final List<Task> tasks = new ArrayList<>();
    final List<Reward> rewards = new ArrayList<>();
    public String title = "";

    public Quest(long id) {
        super(id);
    }

    @Override
    public Component getAltTitle() {
        return title.isBlank() ? super.getAltTitle() : Component.literal(title);
    }

    @Override
    public void readData(CompoundTag tag, HolderLookup.Provider provider) {
        // Reads only the title; every other quest field is ignored.
        title = tag.getString("title");
    }
}
