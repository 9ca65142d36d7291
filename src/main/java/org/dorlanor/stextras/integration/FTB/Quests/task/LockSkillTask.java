/*
 * Boolean FTB Quests task that completes when an eligible player is locking, or already has
 * locked, the configured skill. canSubmit passes hasLockedSkill to matchesAnyMember, which tests
 * either the triggering player alone or the online teammates too, depending on the inherited
 * team_aware flag. Every path that sets skill_id (saved data, network and config screen) trims it,
 * and a blank value acts as a wildcard. Saved data and network sync put the parent's team_aware
 * flag before skill_id, so each read method must consume them in that same order.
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
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.integration.FTB.Quests.FTBQuestsEventBridge;
import org.dorlanor.stextras.integration.FTB.Quests.STExtrasTaskTypes;
import org.dorlanor.stextras.storage.STExtarsStorage;

/**
 * Completes once any eligible participant is currently locking the configured skill.
 *
 * <p>If the configured {@code skill_id} is blank, this task behaves as a wildcard and
 * completes when the player is locking any skill. When {@link #teamAware} is enabled,
 * currently-online teammates are also eligible.</p>
 */
public class LockSkillTask extends AbstractSTExtrasTask {
    private static final String SKILL_ID_KEY = "skill_id";

    /**
     * Starts as "" and is only ever assigned through cleanConfiguredId, so it is never null and
     * the isBlank() checks below cannot throw.
     */
    private String skillId = "";

    public LockSkillTask(long id, Quest quest) {
        super(id, quest);
    }

    @Override
    public TaskType getType() {
        return STExtrasTaskTypes.LOCK_SKILL;
    }

    @Override
    public boolean canSubmit(TeamData teamData, ServerPlayer player) {
        return matchesAnyMember(teamData, player, this::hasLockedSkill);
    }

    @Override
    public boolean checkOnLogin() {
        return true;
    }

    /**
     * A blank skillId accepts any non-null id. Otherwise the config is parsed and compared, so
     * "mod:fire" matches mod:fire, while a null actual id or an unparseable config never matches.
     */
    public boolean matchesSkill(ResourceLocation actualSkillId) {
        return matchesConfiguredId(skillId, actualSkillId);
    }

    @Override
    public Component getAltTitle() {
        if (skillId.isBlank()) {
            return Component.translatable("ftbquests.task.stextras.lock_skill");
        }
        return Component.translatable("ftbquests.task.stextras.lock_skill").append(": ")
                .append(Component.literal(skillId).withStyle(ChatFormatting.YELLOW));
    }

    @Override
    public void writeData(CompoundTag tag, HolderLookup.Provider provider) {
        super.writeData(tag, provider);
        tag.putString(SKILL_ID_KEY, skillId);
    }

    @Override
    public void readData(CompoundTag tag, HolderLookup.Provider provider) {
        super.readData(tag, provider);
        skillId = cleanConfiguredId(tag.getString(SKILL_ID_KEY));
    }

    @Override
    public void writeNetData(RegistryFriendlyByteBuf buffer) {
        super.writeNetData(buffer);
        // Read back in readNetData right after the parent's team_aware boolean; changing the order
        // here without changing it there desyncs the buffer.
        buffer.writeUtf(skillId);
    }

    @Override
    public void readNetData(RegistryFriendlyByteBuf buffer) {
        super.readNetData(buffer);
        skillId = cleanConfiguredId(buffer.readUtf());
    }

    @Override
    public void fillConfigGroup(ConfigGroup config) {
        super.fillConfigGroup(config);
        config.addString(SKILL_ID_KEY, skillId, value -> skillId = cleanConfiguredId(value), "")
                .setNameKey("ftbquests.task.stextras.config.skill_id");
    }

    /**
     * The live bridge state is checked first. The stored list is the fallback, and with a blank
     * skillId it passes only if the list has at least one entry, so an empty list returns false.
     */
    private boolean hasLockedSkill(ServerPlayer player) {
        // Check the bridge's current locking state first, then fall back to
        // the player's locked skill list from storage.
        if (FTBQuestsEventBridge.isSkillLocking(player, skillId)) {
            return true;
        }
        return containsConfiguredId(STExtarsStorage.Player.getLockedSkills(player), skillId);
    }
}
