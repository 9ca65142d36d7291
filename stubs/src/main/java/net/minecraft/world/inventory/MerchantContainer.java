/* Stand-in for Minecraft's MerchantContainer (host, not the real game): the two payment slots and the result slot of
   a merchant menu, with the offer the player picked (no offer list to search here). */
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;

public class MerchantContainer extends SimpleContainer {
    private final Merchant merchant;
    private MerchantOffer activeOffer;

    public MerchantContainer(Merchant merchant) {
        super(3);
        this.merchant = merchant;
    }

    public MerchantOffer getActiveOffer() {
        return activeOffer;
    }

    /** Host side: the offer the player selected; its result is put in slot 2. */
    public void setActiveOffer(MerchantOffer offer) {
        activeOffer = offer;
        setItem(2, offer == null ? net.minecraft.world.item.ItemStack.EMPTY : offer.assemble());
    }
}
