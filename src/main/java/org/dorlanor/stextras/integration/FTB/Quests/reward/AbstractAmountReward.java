package org.dorlanor.stextras.integration.FTB.Quests.reward;

import dev.architectury.networking.NetworkManager;
import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftbquests.net.NotifyRewardMessage;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.reward.Reward;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.Stextras;
import org.dorlanor.stextras.net.STNetworkGuards;

/**
 * Base for rewards that grant a configurable amount per claim. Shares the {@code amount} field's
 * serialization, network sync, config entry, title and the claim notification.
 */
public abstract class AbstractAmountReward extends Reward {
    /**
     * One key serves both the saved tag and the config entry.
     */
    private static final String AMOUNT_KEY = "amount";

    /**
     * Added on every claim. Never below 1 once loaded, received or configured.
     */
    protected int amount;

    /**
     * Used when a saved tag has no amount, and as the config entry's default.
     */
    private final int defaultAmount;

    protected AbstractAmountReward(long id, Quest quest, int defaultAmount) {
        super(id, quest);
        // A subclass that passes 0 or less still gets 1.
        this.defaultAmount = Math.max(1, defaultAmount);
        this.amount = this.defaultAmount;
    }

    /** Translation key of the reward's name, also used for its title and button. */
    protected abstract String getTranslationKey();

    /**
     * Sends the reward notification when asked. As in {@link RequiredQuestRerollReward}, a player
     * who cannot receive packets keeps the reward; only the notification is dropped.
     */
    protected void notifyPlayer(ServerPlayer player, boolean notify) {
        if (!notify) {
            return;
        }
        if (!STNetworkGuards.canSendTo(player)) {
            Stextras.LOGGER.warn("[NETWORK_GUARD] Skipped {} reward notification because player cannot receive packets | player={}", getTranslationKey(), STNetworkGuards.playerName(player));
            return;
        }
        NetworkManager.sendToPlayer(player, new NotifyRewardMessage(id, getAltTitle(), Color4I.empty(), disableRewardScreenBlur));
    }

    /** Shows as the name followed by the amount, for example "Soul Grade Points: 2". */
    @Override
    public Component getAltTitle() {
        return Component.translatable(getTranslationKey()).append(": ")
                .append(Component.literal(Integer.toString(amount)).withStyle(ChatFormatting.YELLOW));
    }

    @Override
    public String getButtonText() {
        // Shows, for example, "+2".
        return "+" + amount;
    }

    @Override
    public void writeData(CompoundTag tag, HolderLookup.Provider provider) {
        super.writeData(tag, provider);
        // Written after the base data; readData reads it back under the same key.
        tag.putInt(AMOUNT_KEY, amount);
    }

    @Override
    public void readData(CompoundTag tag, HolderLookup.Provider provider) {
        super.readData(tag, provider);
        // A missing key keeps the subclass default instead of reading 0.
        amount = tag.contains(AMOUNT_KEY) ? Math.max(1, tag.getInt(AMOUNT_KEY)) : defaultAmount;
    }

    @Override
    public void writeNetData(RegistryFriendlyByteBuf buffer) {
        super.writeNetData(buffer);
        // Must stay after the base data, in the same order that readNetData reads it.
        buffer.writeVarInt(amount);
    }

    @Override
    public void readNetData(RegistryFriendlyByteBuf buffer) {
        super.readNetData(buffer);
        // A received value of 0 or less becomes 1.
        amount = Math.max(1, buffer.readVarInt());
    }

    @Override
    public void fillConfigGroup(ConfigGroup config) {
        super.fillConfigGroup(config);
        // The entry's range starts at 1 and the setter clamps as well, so amount stays at least 1.
        config.addInt(AMOUNT_KEY, amount, value -> amount = Math.max(1, value), defaultAmount, 1, Integer.MAX_VALUE)
                .setNameKey("ftbquests.reward.stextras.config.amount");
    }
}
