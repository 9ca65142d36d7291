/* Stand-in for Minecraft's Level (host, not the real game): block states in a map (unset = air), block entities, entities, dimension key, game time, random. Breaking by a player fires Architectury's BlockEvent.BREAK. */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import dev.architectury.event.events.common.BlockEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Level implements LevelReader {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final DamageSources damageSources = new DamageSources();
    private long gameTime;

    public Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(path));
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    /** The server running this level (ServerLevel overrides; null on the client). */
    public MinecraftServer getServer() {
        return null;
    }

    /** The game rules of the running server (none on a level without one). */
    public net.minecraft.world.level.GameRules getGameRules() {
        // Minecraft reads game rules from the level data and has them on the client too; here a
        // level with no server throws.
        MinecraftServer server = getServer();
        if (server == null) throw new IllegalStateException("No server for " + this);
        return server.getGameRules();
    }

    public RandomSource getRandom() {
        return random;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long time) {
        gameTime = time;
    }

    // --- blocks

    @Override
    public int getMinBuildHeight() {
        // These limits are fixed for every dimension here, while Minecraft takes them from the
        // dimension type, for example 0 to 256 in the Nether.
        return -64;
    }

    @Override
    public int getMaxBuildHeight() {
        return 320;
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** Sets the state (air clears it); the block entity at the position is dropped when the block changes. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags argument is ignored, so no neighbor updates or client syncs happen, unlike
        // Minecraft.
        if (isOutsideBuildHeight(pos)) return false;
        BlockState old = getBlockState(pos);
        if (old.equals(state)) return false;
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos.immutable(), state);
        if (old.getBlock() != state.getBlock()) blockEntities.remove(pos);
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // isMoving is ignored and the result is always air, where Minecraft leaves the position's
        // fluid behind, such as water from a waterlogged block.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** Removes the block; with dropBlock the drops go into the breaker's inventory if it is a player (no item entities here). */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock && this instanceof ServerLevel serverLevel) {
            ItemStack tool = breaker instanceof Player p ? p.getMainHandItem() : ItemStack.EMPTY;
            List<ItemStack> drops = Block.getDrops(state, serverLevel, pos, getBlockEntity(pos), breaker, tool);
            if (breaker instanceof Player p) drops.forEach(d -> p.getInventory().placeItemBackInInventory(d.copy()));
        }
        return removeBlock(pos, false);
    }

    /** A player breaking a block (the survival break path): BlockEvent.BREAK may cancel it; then the block is destroyed with drops. */
    public boolean playerBreakBlock(Player player, BlockPos pos) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (!isClientSide && player instanceof ServerPlayer sp && BlockEvent.BREAK.invoker().breakBlock(this, pos, state, sp, null).isFalse()) return false;
        return destroyBlock(pos, !player.getAbilities().instabuild, player);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
    }

    public void removeBlockEntity(BlockPos pos) {
        blockEntities.remove(pos);
    }

    /** Height above the highest non-air (for MOTION_BLOCKING*: colliding) block of the column, or the bottom if none. */
    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        int top = getMinBuildHeight();
        boolean solidOnly = type == Heightmap.Types.MOTION_BLOCKING || type == Heightmap.Types.MOTION_BLOCKING_NO_LEAVES;
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            BlockPos p = e.getKey();
            if (p.getX() != x || p.getZ() != z || p.getY() + 1 <= top) continue;
            if (!solidOnly || !e.getValue().getCollisionShape(this, p).isEmpty()) top = p.getY() + 1;
        }
        return top;
    }

    public LevelChunk getChunk(int chunkX, int chunkZ) {
        // A new chunk object is built on each call instead of the loaded one being returned, so
        // chunks from two calls are never the same instance.
        return new LevelChunk(this, chunkX, chunkZ);
    }

    /** Block positions with a set (non-air) state, for chunk views. */
    public Iterable<BlockPos> getSetBlockPositions() {
        return blocks.keySet();
    }

    /** World-space collision boxes of the blocks touching the box (as unit shapes moved into place). */
    public Iterable<VoxelShape> getBlockCollisions(Entity entity, AABB box) {
        List<VoxelShape> shapes = new ArrayList<>();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = (int) Math.floor(box.minX); x <= (int) Math.floor(box.maxX); x++)
            for (int y = (int) Math.floor(box.minY); y <= (int) Math.floor(box.maxY); y++)
                for (int z = (int) Math.floor(box.minZ); z <= (int) Math.floor(box.maxZ); z++) {
                    p.set(x, y, z);
                    BlockState state = getBlockState(p);
                    for (AABB b : state.getCollisionShape(this, p).toAabbs()) {
                        AABB moved = b.move(p);
                        if (moved.intersects(box)) shapes.add(new VoxelShape(List.of(moved)));
                    }
                }
        return shapes;
    }

    public boolean noCollision(Entity entity, AABB box) {
        return !getBlockCollisions(entity, box).iterator().hasNext();
    }

    // --- entities

    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        entity.unsetRemoved();
        // This always reports success and adds an entity once by equals; Minecraft's server level
        // returns false for an entity whose UUID is already present.
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public List<Entity> getAllEntities() {
        return List.copyOf(entities);
    }

    public List<? extends Player> players() {
        return entities.stream().filter(e -> e instanceof Player).map(e -> (Player) e).toList();
    }

    public Player getPlayerByUUID(java.util.UUID id) {
        for (Player p : players()) if (p.getUUID().equals(id)) return p;
        return null;
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        return entities.stream().filter(e -> e != except && e.getBoundingBox().intersects(box) && filter.test(e)).toList();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.location() + "]";
    }
}
