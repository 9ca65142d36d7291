/* Stand-in for Minecraft's Items (host, not the real game): the vanilla items the mod and its configs name, plus the items of the vanilla blocks. */
package net.minecraft.world.item;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class Items {
    /**
     * A BlockItem here; Minecraft registers air as an AirItem.
     */
    public static final Item AIR = block(Blocks.AIR);
    public static final Item STONE = block(Blocks.STONE);
    public static final Item COBBLESTONE = block(Blocks.COBBLESTONE);
    public static final Item DIRT = block(Blocks.DIRT);
    public static final Item BARREL = block(Blocks.BARREL);
    public static final Item COAL_ORE = block(Blocks.COAL_ORE);
    public static final Item IRON_ORE = block(Blocks.IRON_ORE);
    public static final Item COPPER_ORE = block(Blocks.COPPER_ORE);
    public static final Item GOLD_ORE = block(Blocks.GOLD_ORE);
    public static final Item REDSTONE_ORE = block(Blocks.REDSTONE_ORE);
    public static final Item LAPIS_ORE = block(Blocks.LAPIS_ORE);
    public static final Item DIAMOND_ORE = block(Blocks.DIAMOND_ORE);
    public static final Item EMERALD_ORE = block(Blocks.EMERALD_ORE);
    public static final Item NETHER_QUARTZ_ORE = block(Blocks.NETHER_QUARTZ_ORE);
    /**
     * Not fire resistant here, unlike Minecraft's ancient debris item.
     */
    public static final Item ANCIENT_DEBRIS = block(Blocks.ANCIENT_DEBRIS);
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item WHEAT = register("wheat", new Item(new Item.Properties()));
    public static final Item BOOK = register("book", new Item(new Item.Properties()));
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new Item(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));
    /**
     * No food properties here, unlike Minecraft's edible apple.
     */
    public static final Item APPLE = register("apple", new Item(new Item.Properties()));
    /**
     * A plain item with durability only; Minecraft's pickaxe also carries tool and attack data.
     */
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", new Item(new Item.Properties().durability(1561)));

    public static void bootstrap() {
    }

    private static Item block(Block block) {
        return register(BuiltInRegistries.BLOCK.getKey(block).getPath(), new BlockItem(block, new Item.Properties()));
    }

    private static Item register(String path, Item item) {
        ((MappedRegistry<Item>) BuiltInRegistries.ITEM).register(ResourceLocation.withDefaultNamespace(path), item);
        return item;
    }
}
