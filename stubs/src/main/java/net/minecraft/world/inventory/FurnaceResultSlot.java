/* Stand-in for Minecraft's FurnaceResultSlot (host, not the real game): a furnace's output; taking it reports the
   smelted stack (the loader's smelted event, handed on as Architectury's PlayerEvent.SMELT_ITEM). */
package net.minecraft.world.inventory;

import dev.architectury.event.events.common.PlayerEvent;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class FurnaceResultSlot extends Slot {
    private final Player player;

    public FurnaceResultSlot(Player player, Container container, int slot, int x, int y) {
        super(container, slot, x, y);
        this.player = player;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return false;
    }

    protected void checkTakeAchievements(ItemStack stack) {
        // Awards no smelting experience here, unlike Minecraft.
        PlayerEvent.SMELT_ITEM.invoker().smelt(player, stack);
    }

    @Override
    public void onTake(Player player, ItemStack stack) {
        checkTakeAchievements(stack);
        super.onTake(player, stack);
    }
}
