/* Stand-in for Tensura's WoodcutterMenu (host, not the real mod): cuts a log into its RESULTS output; slots 0-35
   inventory, 36 input (first anonymous class, $1), 37 output (second anonymous class, $2). */
package io.github.manasmods.tensura.menu;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.github.manasmods.tensura.registry.menu.TensuraMenuTypes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Only items with a RESULTS entry can go in the input slot; taking the output uses up one input
 * item and recomputes the output from what remains.
 */
public class WoodcutterMenu extends TensuraMenu {
    /** Input item -> output stack (one input each). */
    public static final Map<Item, ItemStack> RESULTS = new ConcurrentHashMap<>();
    private final OutputContainer container = new OutputContainer(2, this::updateOutput);

    public WoodcutterMenu(int containerId, Inventory inventory) {
        super(TensuraMenuTypes.WOODCUTTER.get(), containerId, inventory);
        addSlot(new Slot(container, 0, 20, 33) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return RESULTS.containsKey(stack.getItem());
            }
        });
        addSlot(new Slot(container, 1, 143, 33) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                container.getItem(0).shrink(1);
                updateOutput();
                super.onTake(player, stack);
            }
        });
    }

    public void updateOutput() {
        ItemStack input = container.getItem(0);
        ItemStack output = input.isEmpty() ? null : RESULTS.get(input.getItem());
        container.setItem(1, output == null ? ItemStack.EMPTY : output.copy());
    }

    @Override
    protected int containerSlots() {
        return 2;
    }
}
