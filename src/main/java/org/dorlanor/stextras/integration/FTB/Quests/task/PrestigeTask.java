/*
 * Boolean FTB Quests task that stores nothing beyond the inherited team_aware flag and completes
 * when matchesAnyMember finds an eligible player for whom
 * FTBQuestsEventBridge.isPrestigeSubmitting is true.
 */
package org.dorlanor.stextras.integration.FTB.Quests.task;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.TaskType;

import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.integration.FTB.Quests.FTBQuestsEventBridge;
import org.dorlanor.stextras.integration.FTB.Quests.STExtrasTaskTypes;

/**
 * Completes while any eligible participant is submitting a prestige, as reported by
 * {@link FTBQuestsEventBridge}.
 */
public class PrestigeTask extends AbstractSTExtrasTask {
    public PrestigeTask(long id, Quest quest) {
        super(id, quest);
    }

    @Override
    public TaskType getType() {
        return STExtrasTaskTypes.PRESTIGE;
    }

    @Override
    public boolean canSubmit(TeamData teamData, ServerPlayer player) {
        return matchesAnyMember(teamData, player, FTBQuestsEventBridge::isPrestigeSubmitting);
    }

    /**
     * Login triggers no check, so completion depends on canSubmit running while the bridge reports
     * a submission.
     */
    @Override
    public boolean checkOnLogin() {
        return false;
    }
}
