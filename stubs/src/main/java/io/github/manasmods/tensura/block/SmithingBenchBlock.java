/* Stand-in for Tensura's SmithingBenchBlock (host, not the real mod): the block whose menu is the smithing bench. */
package io.github.manasmods.tensura.block;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;

public class SmithingBenchBlock extends Block {
    public static final Component TITLE = Component.translatable("tensura.container.smithing_bench");

    public SmithingBenchBlock(Properties properties) {
        super(properties);
    }
}
