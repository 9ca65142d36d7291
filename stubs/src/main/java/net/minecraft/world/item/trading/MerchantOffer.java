/* Stand-in for Minecraft's MerchantOffer (host, not the real game): a trade of a cost for a result, with uses. */
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemStack costA;
    private final ItemStack result;
    private final int maxUses;
    private int uses;

    public MerchantOffer(ItemStack costA, ItemStack result, int maxUses) {
        this.costA = costA;
        this.result = result;
        this.maxUses = maxUses;
    }

    public ItemStack getResult() {
        return result;
    }

    public ItemStack assemble() {
        return result.copy();
    }

    public void increaseUses() {
        uses++;
    }

    /** Pays the cost from the stack if it suffices (shrinking it); false if it does not. */
    public boolean take(ItemStack payment) {
        // Matches item and count only; Minecraft's costs can also require components.
        if (!payment.is(costA.getItem()) || payment.getCount() < costA.getCount()) return false;
        payment.shrink(costA.getCount());
        return true;
    }
}
