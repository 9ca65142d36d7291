/* Stand-in for Minecraft's ClientLevel (host, not the real game): the client's view of a dimension. Given the integrated
   server's level, it reads blocks, heights, block entities and entities from it (the server's copy of the local player is left
   out, as the client level holds the local player instead); without one it keeps its own. */
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public class ClientLevel extends Level {
    private final Level source;

    /**
     * The real client level gets its blocks and entities from the server's packets, not from a
     * server level.
     */
    public ClientLevel(ResourceKey<Level> dimension, Level source) {
        super(dimension, true);
        this.source = source;
    }

    @Override
    public long getGameTime() {
        return source != null ? source.getGameTime() : super.getGameTime();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return source != null ? source.getBlockState(pos) : super.getBlockState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return source != null ? source.getBlockEntity(pos) : super.getBlockEntity(pos);
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        return source != null ? source.getHeight(type, x, z) : super.getHeight(type, x, z);
    }

    @Override
    public Iterable<BlockPos> getSetBlockPositions() {
        return source != null ? source.getSetBlockPositions() : super.getSetBlockPositions();
    }

    @Override
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        if (source == null) {
            return super.getEntities(except, box, filter);
        }
        return source.getEntities(except, box, e -> (except == null || !e.getUUID().equals(except.getUUID())) && filter.test(e));
    }
}
