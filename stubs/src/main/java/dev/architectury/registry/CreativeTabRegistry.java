/* Small replacement for Architectury's CreativeTabRegistry (library): adds items to a creative tab's display list. */
package dev.architectury.registry;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class CreativeTabRegistry {
    /** Appends the items to the tab; a tab that is not registered (its mod absent) is left alone. */
    @SafeVarargs
    public static void append(ResourceKey<CreativeModeTab> tab, Supplier<? extends Item>... items) {
        CreativeModeTab target = BuiltInRegistries.CREATIVE_MODE_TAB.get(tab.location());
        if (target != null) {
            for (Supplier<? extends Item> item : items) {
                target.getDisplayItems().add(new ItemStack(item.get()));
            }
        }
    }
}
