/* Stand-in for Tensura's SmithingBenchMenu (host, not the real mod): forges a result from a base item and a
   material per RECIPES; slots 0-35 inventory, 36 result, 37 base, 38 material. */
package io.github.manasmods.tensura.menu;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.github.manasmods.tensura.registry.menu.TensuraMenuTypes;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Keeps the result slot in step with the two input slots and, when the result is taken by click or
 * shift-click, uses up one base item and the recipe's material count; RECIPES is searched in
 * order, so the first match wins, and the stored access is never read here.
 */
public class SmithingBenchMenu extends TensuraMenu {
    public static final int RESULT_SLOT = 36;
    /** Forging recipes (base + materialCount x material -> result). */
    public static final List<Recipe> RECIPES = new CopyOnWriteArrayList<>();
    private final ContainerLevelAccess access;
    private final SimpleContainer inputs = new SimpleContainer(2) {
        @Override
        public void setChanged() {
            createResult();
        }
    };
    private final SimpleContainer result = new SimpleContainer(1);

    public SmithingBenchMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public SmithingBenchMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(TensuraMenuTypes.SMITHING_BENCH.get(), containerId, inventory);
        this.access = access;
        addSlot(new Slot(result, 0, 134, 47) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                consumeInputs();
                super.onTake(player, stack);
            }
        });
        addSlot(new Slot(inputs, 0, 27, 47));
        addSlot(new Slot(inputs, 1, 76, 47));
    }

    /** The recipe the inputs make, or null. */
    public Recipe findRecipe() {
        ItemStack base = inputs.getItem(0);
        ItemStack material = inputs.getItem(1);
        for (Recipe recipe : RECIPES) {
            if (base.is(recipe.base()) && material.is(recipe.material()) && material.getCount() >= recipe.materialCount()) return recipe;
        }
        return null;
    }

    public void createResult() {
        Recipe recipe = findRecipe();
        result.setItem(0, recipe == null ? ItemStack.EMPTY : new ItemStack(recipe.result()));
    }

    private void consumeInputs() {
        Recipe recipe = findRecipe();
        if (recipe == null) return;
        inputs.getItem(0).shrink(1);
        inputs.getItem(1).shrink(recipe.materialCount());
        createResult();
    }

    @Override
    protected int containerSlots() {
        return 3;
    }

    /** Shift-click: the result goes whole into the inventory (using up the inputs); other slots as usual. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack moved = ItemStack.EMPTY;
        if (index == RESULT_SLOT) {
            Slot slot = slots.get(index);
            ItemStack stack = slot.getItem().copy();
            if (!stack.isEmpty() && moveItemStackTo(stack, 0, INVENTORY_SLOTS, true) && stack.isEmpty()) {
                moved = slot.getItem().copy();
                slot.onTake(player, moved);
            }
        } else {
            moved = super.quickMoveStack(player, index);
        }
        return moved;
    }

    public record Recipe(Item base, Item material, int materialCount, Item result) {
    }
}
