/* Stand-in for Minecraft's ItemCombinerMenu (host, not the real game): input slots 0..n-1, the result slot n, then the 36 player slots. */
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class ItemCombinerMenu extends AbstractContainerMenu {
    protected final ContainerLevelAccess access;
    protected final Player player;
    protected final Container inputSlots;
    protected final SimpleContainer resultSlots = new SimpleContainer(1);
    private final int resultSlot;

    protected ItemCombinerMenu(MenuType<?> type, int containerId, Inventory inventory, ContainerLevelAccess access, int inputCount) {
        super(type, containerId);
        this.access = access;
        this.player = inventory.player;
        this.inputSlots = new SimpleContainer(inputCount) {
            @Override
            public void setChanged() {
                ItemCombinerMenu.this.slotsChanged(this);
            }
        };
        this.resultSlot = inputCount;
        for (int i = 0; i < inputCount; i++) addSlot(new Slot(inputSlots, i, 8 + i * 18, 48));
        addSlot(new Slot(resultSlots, 0, 98, 48) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                ItemCombinerMenu.this.onTake(player, stack);
            }
        });
        addPlayerInventorySlots(inventory, 8, 84);
    }

    protected abstract void onTake(Player player, ItemStack stack);

    public abstract void createResult();

    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container);
        if (container == inputSlots) createResult();
    }

    /**
     * Always true here; Minecraft checks the block at the access position and the player's
     * distance to it.
     */
    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    public int getResultSlot() {
        return resultSlot;
    }

    private int getInventorySlotStart() {
        return resultSlot + 1;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack moved = ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (slot.hasItem()) {
            ItemStack stack = slot.getItem();
            moved = stack.copy();
            int invStart = getInventorySlotStart();
            int invEnd = invStart + 36;
            // From the player's slots, items only go into the inputs; Minecraft also moves them
            // between the main inventory and the hotbar when they do not fit.
            if (index == resultSlot) {
                if (!moveItemStackTo(stack, invStart, invEnd, true)) return ItemStack.EMPTY;
                slot.onQuickCraft(stack, moved);
            } else if (index < resultSlot) {
                if (!moveItemStackTo(stack, invStart, invEnd, false)) return ItemStack.EMPTY;
            } else if (!moveItemStackTo(stack, 0, resultSlot, false)) {
                return ItemStack.EMPTY;
            }
            if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
            else slot.setChanged();
            if (stack.getCount() == moved.getCount()) return ItemStack.EMPTY;
            slot.onTake(player, stack);
        }
        return moved;
    }
}
