/* Stand-in for Minecraft's DataComponents (host, not the real game): the vanilla item data components the mod reads or the host uses. */
package net.minecraft.core.component;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * Each type here is built without any persistent or network codec, unlike the game, where
 * components carry the codecs used to save and sync item data.
 */
public class DataComponents {
    public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size");
    public static final DataComponentType<Integer> DAMAGE = register("damage");
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name");
    public static final DataComponentType<Rarity> RARITY = register("rarity");
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments");
    public static final DataComponentType<ItemEnchantments> STORED_ENCHANTMENTS = register("stored_enchantments");

    public static void bootstrap() {
    }

    private static <T> DataComponentType<T> register(String path) {
        DataComponentType<T> type = DataComponentType.<T>builder().build();
        ((MappedRegistry<DataComponentType<?>>) BuiltInRegistries.DATA_COMPONENT_TYPE).register(ResourceLocation.withDefaultNamespace(path), type);
        return type;
    }
}
