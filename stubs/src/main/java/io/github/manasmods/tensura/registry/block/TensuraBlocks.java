/* Stand-in for Tensura's TensuraBlocks (host, not the real mod): the Tensura blocks the add-on names. */
package io.github.manasmods.tensura.registry.block;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.tensura.block.SmithingBenchBlock;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class TensuraBlocks {
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create("tensura", Registries.BLOCK);
    public static final RegistrySupplier<Block> LABYRINTH_LIGHT_PATH = BLOCKS.register("labyrinth_light_path", () -> new Block(BlockBehaviour.Properties.of()));
    public static final RegistrySupplier<Block> CHARYBDIS_CORE = BLOCKS.register("charybdis_core", () -> new Block(BlockBehaviour.Properties.of()));
    public static final RegistrySupplier<Block> SMITHING_BENCH = BLOCKS.register("smithing_bench", () -> new SmithingBenchBlock(BlockBehaviour.Properties.of()));

    public static void init() {
        BLOCKS.register();
    }
}
