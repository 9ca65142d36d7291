/* Stand-in for Minecraft's ResultSlot (host, not the real game): the crafting result; taking it reports the craft
   (the loader's crafted event, handed on as Architectury's PlayerEvent.CRAFT_ITEM) and uses one of each ingredient. */
package net.minecraft.world.inventory;

import dev.architectury.event.events.common.PlayerEvent;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ResultSlot extends Slot {
    private final Container craftSlots;
    private final Player player;

    public ResultSlot(Player player, Container craftSlots, Container container, int slot, int x, int y) {
        super(container, slot, x, y);
        this.player = player;
        this.craftSlots = craftSlots;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return false;
    }

    protected void checkTakeAchievements(ItemStack stack) {
        PlayerEvent.CRAFT_ITEM.invoker().craft(player, stack, craftSlots);
    }

    @Override
    public void onTake(Player player, ItemStack stack) {
        checkTakeAchievements(stack);
        // Gives back no remainders such as empty buckets, unlike Minecraft.
        for (int i = 0; i < craftSlots.getContainerSize(); i++) {
            if (!craftSlots.getItem(i).isEmpty()) craftSlots.removeItem(i, 1);
        }
    }
}
