/* Stand-in for Minecraft's Merchant (host, not the real game): the trader of a merchant menu, told of each trade. */
package net.minecraft.world.item.trading;

public interface Merchant {
    void notifyTrade(MerchantOffer offer);
}
