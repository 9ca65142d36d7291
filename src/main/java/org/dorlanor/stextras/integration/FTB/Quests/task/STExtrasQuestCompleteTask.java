/*
 * Boolean FTB Quests task that completes when an eligible player is completing, or has already
 * completed, the STExtras quest named by quest_id. matchesAnyMember applies hasCompletedQuest to
 * the triggering player or to the online teammates, depending on the inherited team_aware flag. A
 * blank quest_id is a wildcard satisfied by any completed quest. The title looks up the quest's
 * display name in QuestRegistry and falls back to the raw id. The id is trimmed on every way in,
 * and team_aware precedes quest_id in both saved and network data.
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
import org.dorlanor.stextras.quest.definition.QuestDefinition;
import org.dorlanor.stextras.quest.registry.QuestRegistry;
import org.dorlanor.stextras.storage.STExtarsStorage;

/**
 * Completes once the configured STExtras quest id is present in any eligible participant's
 * completed-quest list, or while {@link FTBQuestsEventBridge} reports it as completing.
 */
public class STExtrasQuestCompleteTask extends AbstractSTExtrasTask {
    private static final String QUEST_ID_KEY = "quest_id";

    /**
     * Never null: the default is "" and every setter goes through cleanConfiguredId, so isBlank()
     * and tryParse calls are safe to make on it.
     */
    private String questId = "";

    public STExtrasQuestCompleteTask(long id, Quest quest) {
        super(id, quest);
    }

    @Override
    public TaskType getType() {
        return STExtrasTaskTypes.STEXTRAS_QUEST_COMPLETE;
    }

    @Override
    public boolean canSubmit(TeamData teamData, ServerPlayer player) {
        return matchesAnyMember(teamData, player, this::hasCompletedQuest);
    }

    @Override
    public boolean checkOnLogin() {
        return true;
    }

    /**
     * Blank config accepts any non-null id. Otherwise the id must parse and be equal, so
     * "mod:intro" matches mod:intro and nothing else.
     */
    public boolean matchesQuest(ResourceLocation actualQuestId) {
        return matchesConfiguredId(questId, actualQuestId);
    }

    @Override
    public Component getAltTitle() {
        if (questId.isBlank()) {
            return Component.translatable("ftbquests.task.stextras.stextras_quest_complete");
        }
        // copy() turns the returned Component into a MutableComponent, which withStyle needs.
        return Component.translatable("ftbquests.task.stextras.stextras_quest_complete").append(": ")
                .append(resolveQuestDisplayName().copy().withStyle(ChatFormatting.YELLOW));
    }

    /**
     * Falls back to the literal quest_id in three cases: the id does not parse, the registry
     * returns no definition, or the definition's name is null or blank.
     */
    private Component resolveQuestDisplayName() {
        ResourceLocation id = ResourceLocation.tryParse(questId);
        if (id == null) {
            return Component.literal(questId);
        }

        // A null result is handled below, so an id for a quest the registry does not know still
        // produces a title.
        QuestDefinition quest = QuestRegistry.INSTANCE.byIdClient(id);
        if (quest == null || quest.name == null || quest.name.isBlank()) {
            return Component.literal(questId);
        }

        return Component.literal(quest.name);
    }

    @Override
    public void writeData(CompoundTag tag, HolderLookup.Provider provider) {
        super.writeData(tag, provider);
        tag.putString(QUEST_ID_KEY, questId);
    }

    @Override
    public void readData(CompoundTag tag, HolderLookup.Provider provider) {
        super.readData(tag, provider);
        questId = cleanConfiguredId(tag.getString(QUEST_ID_KEY));
    }

    @Override
    public void writeNetData(RegistryFriendlyByteBuf buffer) {
        super.writeNetData(buffer);
        // Read back after the parent's team_aware boolean; readNetData must keep the same order.
        buffer.writeUtf(questId);
    }

    @Override
    public void readNetData(RegistryFriendlyByteBuf buffer) {
        super.readNetData(buffer);
        questId = cleanConfiguredId(buffer.readUtf());
    }

    @Override
    public void fillConfigGroup(ConfigGroup config) {
        super.fillConfigGroup(config);
        config.addString(QUEST_ID_KEY, questId, value -> questId = cleanConfiguredId(value), "")
                .setNameKey("ftbquests.task.stextras.config.quest_id");
    }

    /**
     * The bridge's in-progress state is checked before the stored completed list, so the quest can
     * count while it is completing. With a blank questId the stored check passes only if the list
     * is non-empty.
     */
    private boolean hasCompletedQuest(ServerPlayer player) {
        if (FTBQuestsEventBridge.isQuestCompleting(player, questId)) {
            return true;
        }
        return containsConfiguredId(STExtarsStorage.Quests.completed(player), questId);
    }
}
