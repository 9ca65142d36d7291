/*
 * Quest reward that raises the player's stored soul grade by its amount, then passes notification
 * to the inherited notifyPlayer.
 */
package org.dorlanor.stextras.integration.FTB.Quests.reward;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.reward.RewardType;

import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.integration.FTB.Quests.STExtrasRewardTypes;
import org.dorlanor.stextras.storage.STExtarsStorage;

public class SoulGradePointsReward extends AbstractAmountReward {
	public SoulGradePointsReward(long id, Quest quest) {
		// Passes 1 to the AbstractAmountReward constructor.
		super(id, quest, 1);
	}

	@Override
	public RewardType getType() {
		return STExtrasRewardTypes.SOUL_GRADE_POINTS;
	}

	@Override
	public void claim(ServerPlayer player, boolean notify) {
		// The sum is written back as a whole value, so a soul grade of 3 with an amount of 1
		// becomes 4.
		int current = STExtarsStorage.Player.getSoulGrade(player);
		STExtarsStorage.Player.setSoulGrade(player, current + amount);
		notifyPlayer(player, notify);
	}

	@Override
	protected String getTranslationKey() {
		return "ftbquests.reward.stextras.soul_grade_points";
	}
}
