/*
 * Boolean FTB Quests task that completes when an eligible player's Tensura reset counter is at
 * least the configured prestige_level. matchesAnyMember applies the comparison to the triggering
 * player or to the online teammates, following the inherited team_aware flag. The threshold is
 * clamped to at least 1 on every path that sets it (saved data, network and config editor). Each
 * read method consumes the parent's team_aware data before the level.
 */
package org.dorlanor.stextras.integration.FTB.Quests.task;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.TaskType;

import io.github.manasmods.tensura.storage.TensuraStorages;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.integration.FTB.Quests.STExtrasTaskTypes;

/**
 * Completes once any eligible participant's Tensura reset counter reaches the configured level.
 */
public class ReachPrestigeLevelTask extends AbstractSTExtrasTask {
    private static final String PRESTIGE_LEVEL_KEY = "prestige_level";

    /**
     * Lower bound 1; no assignment below can leave it at 0 or a negative value.
     */
    private int prestigeLevel = 1;

    public ReachPrestigeLevelTask(long id, Quest quest) {
        super(id, quest);
    }

    @Override
    public TaskType getType() {
        return STExtrasTaskTypes.REACH_PRESTIGE_LEVEL;
    }

    @Override
    public boolean canSubmit(TeamData teamData, ServerPlayer player) {
        // Uses >=, so a reset counter of 3 satisfies levels 1 to 3 but not 4.
        return matchesAnyMember(teamData, player,
                member -> TensuraStorages.getPlayerDataFrom(member).getResetCounter() >= prestigeLevel);
    }

    @Override
    public boolean checkOnLogin() {
        return true;
    }

    @Override
    public Component getAltTitle() {
        return Component.translatable("ftbquests.task.stextras.reach_prestige_level").append(": ")
                .append(Component.literal(Integer.toString(prestigeLevel)).withStyle(ChatFormatting.YELLOW));
    }

    @Override
    public void writeData(CompoundTag tag, HolderLookup.Provider provider) {
        super.writeData(tag, provider);
        tag.putInt(PRESTIGE_LEVEL_KEY, prestigeLevel);
    }

    @Override
    public void readData(CompoundTag tag, HolderLookup.Provider provider) {
        super.readData(tag, provider);
        // getInt returns 0 for a missing key, and Math.max turns that, or any negative value, into
        // 1.
        prestigeLevel = Math.max(1, tag.getInt(PRESTIGE_LEVEL_KEY));
    }

    @Override
    public void writeNetData(RegistryFriendlyByteBuf buffer) {
        super.writeNetData(buffer);
        // VarInt written after the parent's team_aware boolean, matching the order readNetData
        // reads them.
        buffer.writeVarInt(prestigeLevel);
    }

    @Override
    public void readNetData(RegistryFriendlyByteBuf buffer) {
        super.readNetData(buffer);
        prestigeLevel = Math.max(1, buffer.readVarInt());
    }

    @Override
    public void fillConfigGroup(ConfigGroup config) {
        super.fillConfigGroup(config);
        // The default is 1 and the allowed range runs from 1 to Integer.MAX_VALUE; the setter
        // clamps again so a value below 1 can never be stored.
        config.addInt(PRESTIGE_LEVEL_KEY, prestigeLevel, value -> prestigeLevel = Math.max(1, value), 1, 1, Integer.MAX_VALUE)
                .setNameKey("ftbquests.task.stextras.config.prestige_level");
    }
}
