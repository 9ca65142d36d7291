/* Small replacement for FTB Quests' Reward (library): a reward of a quest, claimed by a player of a team that
   completed the quest (TeamData.claimReward). */
package dev.ftb.mods.ftbquests.quest.reward;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * autoClaim is a plain flag here; FTB Quests uses a RewardAutoClaim setting with more modes.
 */
public abstract class Reward extends QuestObjectBase {
    private final Quest quest;
    protected boolean disableRewardScreenBlur;
    /** Claimed for every online team member, with the notification, when the quest completes. */
    public boolean autoClaim;

    public Reward(long id, Quest quest) {
        super(id);
        this.quest = quest;
    }

    public Quest getQuest() {
        return quest;
    }

    public abstract RewardType getType();

    /** Gives the reward to the player; notify asks for the client's reward notification. */
    public abstract void claim(ServerPlayer player, boolean notify);

    public String getButtonText() {
        return "";
    }

    @Override
    public Component getAltTitle() {
        return getType().getDisplayName();
    }

    @Override
    public void writeData(CompoundTag tag, HolderLookup.Provider provider) {
        tag.putBoolean("auto_claim", autoClaim);
    }

    @Override
    public void readData(CompoundTag tag, HolderLookup.Provider provider) {
        autoClaim = tag.getBoolean("auto_claim");
    }
}
