/*
 * Quest reward that adds its amount to the player's stored reincarnation essence, then passes
 * notification to the inherited notifyPlayer.
 */
package org.dorlanor.stextras.integration.FTB.Quests.reward;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.reward.RewardType;

import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.integration.FTB.Quests.STExtrasRewardTypes;
import org.dorlanor.stextras.storage.STExtarsStorage;

public class ReincarnationEssenceReward extends AbstractAmountReward {
	public ReincarnationEssenceReward(long id, Quest quest) {
		// Passes 100 to the AbstractAmountReward constructor.
		super(id, quest, 100);
	}

	@Override
	public RewardType getType() {
		return STExtrasRewardTypes.REINCARNATION_ESSENCE;
	}

	@Override
	public void claim(ServerPlayer player, boolean notify) {
		// Reads and then writes the stored total, so 250 essence with an amount of 100 becomes
		// 350.
		int current = STExtarsStorage.Player.getReincarnationEssence(player);
		STExtarsStorage.Player.setReincarnationEssence(player, current + amount);
		notifyPlayer(player, notify);
	}

	@Override
	protected String getTranslationKey() {
		return "ftbquests.reward.stextras.reincarnation_essence";
	}
}
