/* Stand-in for the common part of Tensura's container menus (host, not the real mod): player inventory in slots
   0-35, the menu's own slots after them, shift-click moving between the two. */
package io.github.manasmods.tensura.menu;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public abstract class TensuraMenu extends AbstractContainerMenu {
    public static final int INVENTORY_SLOTS = 36;

    protected TensuraMenu(MenuType<?> type, int containerId, Inventory inventory) {
        super(type, containerId);
        addPlayerInventorySlots(inventory, 8, 84);
    }

    /** Number of the menu's own slots (after the inventory). */
    protected abstract int containerSlots();

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    /** Moves the stack between inventory and menu slots; returns what was moved (empty: nothing). */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack moved = ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (slot.hasItem()) {
            ItemStack stack = slot.getItem();
            ItemStack before = stack.copy();
            boolean ok = index < INVENTORY_SLOTS
                    ? moveItemStackTo(stack, INVENTORY_SLOTS, INVENTORY_SLOTS + containerSlots(), false)
                    : moveItemStackTo(stack, 0, INVENTORY_SLOTS, true);
            if (ok) {
                moved = before.copyWithCount(before.getCount() - stack.getCount());
                if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
                slot.setChanged();
            }
        }
        return moved;
    }
}
