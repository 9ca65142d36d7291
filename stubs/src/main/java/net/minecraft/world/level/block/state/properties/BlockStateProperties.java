/* Stand-in for Minecraft's BlockStateProperties (host, not the real game): the shared properties the host's blocks use. */
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public class BlockStateProperties {
    public static final DirectionProperty FACING = DirectionProperty.create("facing",
            Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST, Direction.UP, Direction.DOWN);
    public static final IntegerProperty AGE_7 = IntegerProperty.create("age", 0, 7);
}
