/* Stand-in for Minecraft's CreativeModeTab (host, not the real game): a titled list of stacks shown in the creative inventory. */
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class CreativeModeTab {
    private final Component displayName;
    private final List<ItemStack> displayItems = new ArrayList<>();

    public CreativeModeTab(Component displayName) {
        this.displayName = displayName;
    }

    public Component getDisplayName() {
        return displayName;
    }

    /** The tab's contents (mods append to it). */
    public List<ItemStack> getDisplayItems() {
        return displayItems;
    }
}
