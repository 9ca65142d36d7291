/* Stand-in for Tensura's MiningStationMenu (host, not the real mod): turns an input into its RESULTS output;
   slots 0-35 inventory, 36 input, 37 output. The output slot is this class's first anonymous class ($1). */
package io.github.manasmods.tensura.menu;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.github.manasmods.tensura.registry.menu.TensuraMenuTypes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class MiningStationMenu extends TensuraMenu {
    /** Input item -> output stack (one input each). */
    public static final Map<Item, ItemStack> RESULTS = new ConcurrentHashMap<>();
    private final OutputContainer container = new OutputContainer(2, this::updateOutput);

    public MiningStationMenu(int containerId, Inventory inventory) {
        super(TensuraMenuTypes.MINING_STATION.get(), containerId, inventory);
        addSlot(new Slot(container, 0, 20, 33));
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
