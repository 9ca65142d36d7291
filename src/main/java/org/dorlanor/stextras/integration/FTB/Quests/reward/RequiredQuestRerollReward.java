/*
 * Quest reward that redraws the player's required quests for their current prestige, pushes the
 * player's quest storage to the client, and optionally shows FTB Quests' reward popup. It carries
 * no amount, so every claim performs the same reroll.
 */
package org.dorlanor.stextras.integration.FTB.Quests.reward;

import dev.architectury.networking.NetworkManager;
import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftbquests.net.NotifyRewardMessage;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.reward.Reward;
import dev.ftb.mods.ftbquests.quest.reward.RewardType;

import io.github.manasmods.tensura.storage.TensuraStorages;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.Stextras;
import org.dorlanor.stextras.integration.FTB.Quests.STExtrasRewardTypes;
import org.dorlanor.stextras.net.STNetworkGuards;
import org.dorlanor.stextras.quest.assignment.RequiredQuestSelector;
import org.dorlanor.stextras.storage.STExtarsStorage;

public class RequiredQuestRerollReward extends Reward {
	public RequiredQuestRerollReward(long id, Quest quest) {
		super(id, quest);
	}

	@Override
	public RewardType getType() {
		return STExtrasRewardTypes.REQUIRED_QUEST_REROLL;
	}

	@Override
	public void claim(ServerPlayer player, boolean notify) {
		// The Tensura reset counter is passed to the selector as the prestige value, so the reroll
		// uses the player's current prestige.
		int prestige = TensuraStorages.getPlayerDataFrom(player).getResetCounter();
		RequiredQuestSelector.applyRequiredOnCharacterReset(player, prestige);
		// The sync runs before the notification step, so the client receives the new quest data
		// even when the popup is skipped.
		STExtarsStorage.Quests.get(player).syncAllTo(player);
		if (notify) {
			// If the player cannot receive packets, the reroll has already been applied; only the
			// popup is dropped and a warning is logged.
			if (!STNetworkGuards.canSendTo(player)) {
				Stextras.LOGGER.warn("[NETWORK_GUARD] Skipped required quest reroll reward notification because player cannot receive packets | player={}", STNetworkGuards.playerName(player));
				return;
			}
			NetworkManager.sendToPlayer(player, new NotifyRewardMessage(id, getAltTitle(), Color4I.empty(), disableRewardScreenBlur));
		}
	}

	@Override
	public Component getAltTitle() {
		return Component.translatable("ftbquests.reward.stextras.required_quest_reroll");
	}

	/**
	 * Reuses the alt title's translation key, resolved to a plain string.
	 */
	@Override
	public String getButtonText() {
		return Component.translatable("ftbquests.reward.stextras.required_quest_reroll").getString();
	}
}
