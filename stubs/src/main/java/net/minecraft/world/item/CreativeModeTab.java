/* Stand-in for Minecraft's CreativeModeTab (host, not the real game): a titled list of stacks shown in the creative inventory. */
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

public class CreativeModeTab {
    private final List<ItemStack> displayItems = new ArrayList<>();

    /** The tab's contents (mods append to it). */
    public List<ItemStack> getDisplayItems() {
        return displayItems;
    }
}
