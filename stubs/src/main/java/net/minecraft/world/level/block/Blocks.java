/* Stand-in for Minecraft's Blocks (host, not the real game): the vanilla blocks the mod and its configs name, registered in BuiltInRegistries.BLOCK. */
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.storage.loot.LootParams;

public class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air().noCollission().noLootTable()));
    public static final Block STONE = register("stone", new Block(Properties.of().strength(1.5F)));
    public static final Block COBBLESTONE = register("cobblestone", new Block(Properties.of().strength(2F)));
    public static final Block DIRT = register("dirt", new Block(Properties.of().strength(0.5F)));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().strength(-1F)));
    public static final Block BARREL = register("barrel", new Block(Properties.of().strength(2.5F), BlockStateProperties.FACING));
    public static final Block COAL_ORE = ore("coal_ore");
    public static final Block IRON_ORE = ore("iron_ore");
    public static final Block COPPER_ORE = ore("copper_ore");
    public static final Block GOLD_ORE = ore("gold_ore");
    public static final Block REDSTONE_ORE = ore("redstone_ore");
    public static final Block LAPIS_ORE = ore("lapis_ore");
    public static final Block DIAMOND_ORE = ore("diamond_ore");
    public static final Block EMERALD_ORE = ore("emerald_ore");
    public static final Block NETHER_QUARTZ_ORE = ore("nether_quartz_ore");
    public static final Block ANCIENT_DEBRIS = ore("ancient_debris");
    /** A crop: drops wheat only when fully grown (age 7). */
    public static final Block WHEAT = register("wheat", new Block(Properties.of().noCollission(), BlockStateProperties.AGE_7) {
        @Override
        public List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
            // Minecraft's wheat also drops seeds at every age; this one drops nothing before age 7
            // and never drops seeds.
            return state.getValue(BlockStateProperties.AGE_7) >= 7 ? List.of(new ItemStack(Items.WHEAT)) : List.of();
        }
    });

    public static void bootstrap() {
    }

    private static Block ore(String path) {
        // Ores drop their own block item here, whereas most of Minecraft's ores give the mined
        // resource unless silk touch is used.
        return register(path, new Block(Properties.of().strength(3F)));
    }

    private static Block register(String path, Block block) {
        ((MappedRegistry<Block>) BuiltInRegistries.BLOCK).register(ResourceLocation.withDefaultNamespace(path), block);
        return block;
    }
}
