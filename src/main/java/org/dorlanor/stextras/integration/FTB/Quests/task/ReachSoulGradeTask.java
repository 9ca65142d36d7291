/*
 * Boolean FTB Quests task that completes when an eligible player's soul grade level, read from
 * STExtarsStorage.Player, is at least soul_grade_level. The comparison goes through
 * matchesAnyMember, so the inherited team_aware flag decides whether online teammates count. The
 * level is clamped to at least 1 on load, on network receive and on config edit. Both read methods
 * read the parent's team_aware data before the level.
 */
package org.dorlanor.stextras.integration.FTB.Quests.task;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.TaskType;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.integration.FTB.Quests.STExtrasTaskTypes;
import org.dorlanor.stextras.storage.STExtarsStorage;

/**
 * Completes once any eligible participant's soul grade level, as read from
 * {@link STExtarsStorage.Player}, reaches the configured level.
 */
public class ReachSoulGradeTask extends AbstractSTExtrasTask {
    private static final String SOUL_GRADE_LEVEL_KEY = "soul_grade_level";

    /**
     * At least 1 after any assignment; only the config editor also caps it at 6.
     */
    private int soulGradeLevel = 1;

    public ReachSoulGradeTask(long id, Quest quest) {
        super(id, quest);
    }

    @Override
    public TaskType getType() {
        return STExtrasTaskTypes.REACH_SOUL_GRADE;
    }

    @Override
    public boolean canSubmit(TeamData teamData, ServerPlayer player) {
        // A stored grade of 4 meets a configured 1 to 4; with a threshold of 5 the task stays
        // incomplete.
        return matchesAnyMember(teamData, player,
                member -> STExtarsStorage.Player.getSoulGradeLevel(member) >= soulGradeLevel);
    }

    @Override
    public boolean checkOnLogin() {
        return true;
    }

    @Override
    public Component getAltTitle() {
        return Component.translatable("ftbquests.task.stextras.reach_soul_grade").append(": ")
                .append(Component.literal(Integer.toString(soulGradeLevel)).withStyle(ChatFormatting.YELLOW));
    }

    @Override
    public void writeData(CompoundTag tag, HolderLookup.Provider provider) {
        super.writeData(tag, provider);
        tag.putInt(SOUL_GRADE_LEVEL_KEY, soulGradeLevel);
    }

    @Override
    public void readData(CompoundTag tag, HolderLookup.Provider provider) {
        super.readData(tag, provider);
        // A missing key reads as 0 and becomes 1. Only the lower bound is applied here, so a
        // stored 9 loads unchanged.
        soulGradeLevel = Math.max(1, tag.getInt(SOUL_GRADE_LEVEL_KEY));
    }

    @Override
    public void writeNetData(RegistryFriendlyByteBuf buffer) {
        super.writeNetData(buffer);
        buffer.writeVarInt(soulGradeLevel);
    }

    @Override
    public void readNetData(RegistryFriendlyByteBuf buffer) {
        super.readNetData(buffer);
        // Clamped the same way as readData, so a synced 0 or negative value arrives as 1.
        soulGradeLevel = Math.max(1, buffer.readVarInt());
    }

    @Override
    public void fillConfigGroup(ConfigGroup config) {
        super.fillConfigGroup(config);
        // The editor's default is 1 and its range is 1 to 6, and the setter keeps the minimum of
        // 1.
        config.addInt(SOUL_GRADE_LEVEL_KEY, soulGradeLevel, value -> soulGradeLevel = Math.max(1, value), 1, 1,
                        6)
                .setNameKey("ftbquests.task.stextras.config.soul_grade_level");
    }
}
