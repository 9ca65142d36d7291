/*
 * Boolean FTB Quests task that completes when an eligible player is completing, or has already
 * completed, the race named by race_id. canSubmit hands hasRacePrestige to matchesAnyMember, which
 * follows the inherited team_aware flag. A blank race_id is a wildcard that any completed race
 * satisfies. The id is trimmed on every way in, and both saved data and network data carry
 * team_aware before race_id.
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
 * Completes once a completed-race record exists for the configured race, or while
 * {@link FTBQuestsEventBridge} reports that race prestige as completing.
 */
public class RacePrestigeTask extends AbstractSTExtrasTask {
    private static final String RACE_ID_KEY = "race_id";

    /**
     * Never null: the default is "" and every assignment goes through cleanConfiguredId.
     */
    private String raceId = "";

    public RacePrestigeTask(long id, Quest quest) {
        super(id, quest);
    }

    @Override
    public TaskType getType() {
        return STExtrasTaskTypes.RACE_PRESTIGE;
    }

    @Override
    public boolean canSubmit(TeamData teamData, ServerPlayer player) {
        return matchesAnyMember(teamData, player, this::hasRacePrestige);
    }

    @Override
    public boolean checkOnLogin() {
        return true;
    }

    /**
     * For example, race_id "mod:elf" matches mod:elf only, a blank race_id matches any non-null
     * id, and a null argument is always rejected.
     */
    public boolean matchesRace(ResourceLocation actualRaceId) {
        return matchesConfiguredId(raceId, actualRaceId);
    }

    @Override
    public Component getAltTitle() {
        if (raceId.isBlank()) {
            return Component.translatable("ftbquests.task.stextras.race_prestige");
        }
        return Component.translatable("ftbquests.task.stextras.race_prestige").append(": ")
                .append(Component.literal(raceId).withStyle(ChatFormatting.YELLOW));
    }

    @Override
    public void writeData(CompoundTag tag, HolderLookup.Provider provider) {
        super.writeData(tag, provider);
        tag.putString(RACE_ID_KEY, raceId);
    }

    @Override
    public void readData(CompoundTag tag, HolderLookup.Provider provider) {
        super.readData(tag, provider);
        // CompoundTag.getString yields "" for a missing key, so older saved data without race_id
        // loads as the wildcard.
        raceId = cleanConfiguredId(tag.getString(RACE_ID_KEY));
    }

    @Override
    public void writeNetData(RegistryFriendlyByteBuf buffer) {
        super.writeNetData(buffer);
        // Must mirror readNetData: the parent's team_aware boolean comes first, then this string.
        buffer.writeUtf(raceId);
    }

    @Override
    public void readNetData(RegistryFriendlyByteBuf buffer) {
        super.readNetData(buffer);
        raceId = cleanConfiguredId(buffer.readUtf());
    }

    @Override
    public void fillConfigGroup(ConfigGroup config) {
        super.fillConfigGroup(config);
        config.addString(RACE_ID_KEY, raceId, value -> raceId = cleanConfiguredId(value), "")
                .setNameKey("ftbquests.task.stextras.config.race_id");
    }

    /**
     * The bridge's in-progress check runs before the stored record, so the race can count while it
     * is still completing, before it appears in getCompletedRaces.
     */
    private boolean hasRacePrestige(ServerPlayer player) {
        if (FTBQuestsEventBridge.isRacePrestigeCompleting(player, raceId)) {
            return true;
        }

        // A wildcard config (blank race_id) matches if the player has any completed race.
        return containsConfiguredId(STExtarsStorage.Quests.get(player).getCompletedRaces(), raceId);
    }
}
