/* Stand-in for Minecraft's SmithingMenu (host, not the real game): template, base and addition slots; no recipe book, so the result is whatever the host put in the result slot. Taking it uses one of each input. */
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SmithingMenu extends ItemCombinerMenu {
    public SmithingMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public SmithingMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(null, containerId, inventory, access, 3);
    }

    @Override
    protected void onTake(Player player, ItemStack stack) {
        for (int i = 0; i < 3; i++) {
            ItemStack input = inputSlots.getItem(i);
            if (!input.isEmpty()) {
                input.shrink(1);
                if (input.isEmpty()) inputSlots.setItem(i, ItemStack.EMPTY);
            }
        }
    }

    /**
     * Empty, so changing the inputs never updates the result, unlike Minecraft.
     */
    @Override
    public void createResult() {
    }

    /** Host side: puts the crafted result into the result slot (no recipes here). */
    public void setResult(ItemStack result) {
        resultSlots.setItem(0, result);
    }
}
