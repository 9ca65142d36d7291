/* Stand-in for Minecraft's AbstractContainerMenu (host, not the real game): a menu's slots, shift-click moving and button clicks. */
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    private final MenuType<?> menuType;
    public final int containerId;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    /** Adds the 27 main and 9 hotbar slots of a player inventory (in that order). */
    protected void addPlayerInventorySlots(Inventory inventory, int left, int top) {
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col + row * 9 + 9, left + col * 18, top + row * 18));
        for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, left + col * 18, top + 58));
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    /**
     * Empty here; Minecraft returns or drops the stack the player is carrying.
     */
    public void removed(Player player) {
    }

    public void slotsChanged(Container container) {
        broadcastChanges();
    }

    /**
     * Empty here, so nothing is sent; in Minecraft it pushes changed slots and data values to the
     * menu's listeners.
     */
    public void broadcastChanges() {
    }

    /** Merges the stack into slots [start, end) (backwards if reverse), first onto equal stacks, then into empty slots; true if anything moved. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
                Slot slot = slots.get(reverse ? end - 1 - n : start + n);
                ItemStack there = slot.getItem();
                if (!there.isEmpty() && ItemStack.isSameItemSameComponents(stack, there)) {
                    int max = slot.getMaxStackSize(there);
                    int room = max - there.getCount();
                    if (room > 0) {
                        int m = Math.min(room, stack.getCount());
                        there.grow(m);
                        stack.shrink(m);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        // Keeps filling empty slots until the stack is used up; Minecraft fills the first empty
        // slot that accepts it and stops.
        for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
            Slot slot = slots.get(reverse ? end - 1 - n : start + n);
            if (!slot.getItem().isEmpty() || !slot.mayPlace(stack)) continue;
            int m = Math.min(slot.getMaxStackSize(stack), stack.getCount());
            slot.setByPlayer(stack.split(m));
            moved = true;
        }
        return moved;
    }
}
