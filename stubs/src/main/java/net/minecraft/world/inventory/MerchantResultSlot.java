/* Stand-in for Minecraft's MerchantResultSlot (host, not the real game): taking the result pays the active offer
   from the payment slots and tells the merchant of the trade. */
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;

public class MerchantResultSlot extends Slot {
    private final MerchantContainer slots;
    private final Merchant merchant;

    public MerchantResultSlot(Player player, Merchant merchant, MerchantContainer slots, int slot, int x, int y) {
        super(slots, slot, x, y);
        this.merchant = merchant;
        this.slots = slots;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return false;
    }

    @Override
    public void onTake(Player player, ItemStack stack) {
        MerchantOffer offer = slots.getActiveOffer();
        // Pays one cost from one slot; Minecraft also handles a second cost.
        if (offer != null && (offer.take(slots.getItem(0)) || offer.take(slots.getItem(1)))) {
            merchant.notifyTrade(offer);
        }
    }
}
