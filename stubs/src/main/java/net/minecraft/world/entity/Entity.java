/* Stand-in for Minecraft's Entity (host, not the real game): id, UUID, type, level, position, rotation, motion, bounding box, tags, removal, save/load, moving by a motion against block collision boxes (no other physics). */
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final EntityType<?> type;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected Level level;
    protected final RandomSource random = RandomSource.create();
    private double x;
    private double y;
    private double z;
    private float xRot;
    private float yRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private final Set<String> tags = new HashSet<>();
    private Component customName;
    private RemovalReason removalReason;
    public int tickCount;
    public float fallDistance;
    public boolean noPhysics;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public MinecraftServer getServer() {
        return level == null ? null : level.getServer();
    }

    public void tick() {
        baseTick();
    }

    public void baseTick() {
        // Only counts ticks; the fire, air, water and portal handling of Minecraft's baseTick is
        // absent.
        tickCount++;
    }

    // --- position, rotation, motion

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        deltaMovement = motion;
    }

    public void setDeltaMovement(double dx, double dy, double dz) {
        setDeltaMovement(new Vec3(dx, dy, dz));
    }

    /**
     * Moves by the given motion: straight through everything with noPhysics, else stopped at block
     * collision boxes, one axis after the other (y, x, z).
     */
    public void move(Vec3 motion) {
        if (noPhysics) {
            setPos(x + motion.x, y + motion.y, z + motion.z);
            return;
        }
        // Always collides y, then x, then z, and sets no onGround, fall distance or step-up,
        // whereas Minecraft resolves the larger of x and z first and updates those.
        double dy = collide(getBoundingBox(), 1, motion.y);
        double dx = collide(getBoundingBox().move(0, dy, 0), 0, motion.x);
        double dz = collide(getBoundingBox().move(dx, dy, 0), 2, motion.z);
        setPos(x + dx, y + dy, z + dz);
    }

    /** The part of a move of d along one axis (0 x, 1 y, 2 z) that the box can make before a block stops it. */
    private double collide(AABB box, int axis, double d) {
        if (d == 0 || level == null) return d;
        double[] min = {box.minX, box.minY, box.minZ};
        double[] max = {box.maxX, box.maxY, box.maxZ};
        AABB swept = box.expandTowards(axis == 0 ? d : 0, axis == 1 ? d : 0, axis == 2 ? d : 0);
        for (net.minecraft.world.phys.shapes.VoxelShape shape : level.getBlockCollisions(this, swept)) {
            for (AABB b : shape.toAabbs()) {
                double[] bMin = {b.minX, b.minY, b.minZ};
                double[] bMax = {b.maxX, b.maxY, b.maxZ};
                boolean overlapsOtherAxes = true;
                for (int a = 0; a < 3; a++) {
                    if (a != axis && (bMax[a] <= min[a] || bMin[a] >= max[a])) overlapsOtherAxes = false;
                }
                if (!overlapsOtherAxes) continue;
                if (d > 0 && bMin[axis] >= max[axis] - 1e-7) d = Math.min(d, bMin[axis] - max[axis]);
                if (d < 0 && bMax[axis] <= min[axis] + 1e-7) d = Math.max(d, bMax[axis] - min[axis]);
            }
        }
        return d;
    }

    public float getBbWidth() {
        return type.getWidth();
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    public float getEyeHeight() {
        // Always 85% of the height, which is only Minecraft's default; per-type eye heights are
        // not kept, so a player's eyes sit at 1.53 here instead of 1.62.
        return getBbHeight() * 0.85F;
    }

    public double getEyeY() {
        return y + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, getEyeY(), z);
    }

    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + getBbHeight(), z + half);
    }

    // --- names, tags, state

    public Component getName() {
        return customName != null ? customName : type.getDescription();
    }

    public Component getDisplayName() {
        return getName();
    }

    public Set<String> getTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    public boolean removeTag(String tag) {
        return tags.remove(tag);
    }

    /**
     * Stores the stack as given, without trimming its count to the container's max stack size as
     * Minecraft does.
     */
    public boolean isSpectator() {
        return false;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public void remove(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        if (level != null) level.removeEntity(this);
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    /** Clears the removed state (e.g. a player object reused after respawn or a dimension change). */
    public void unsetRemoved() {
        removalReason = null;
    }

    public void sendSystemMessage(Component message) {
    }

    /**
     * Plays nothing, unlike Minecraft, where the level plays the sound at the entity unless it is
     * silent.
     */
    public void playSound(SoundEvent sound, float volume, float pitch) {
    }

    public int getPermissionLevel() {
        return 0;
    }

    /** A command source acting as this entity (feedback is dropped; players override this). */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(CommandSource.NULL, level instanceof ServerLevel sl ? sl : null, getPermissionLevel(),
                getName().getString(), getDisplayName(), getServer(), this);
    }

    // --- save / load

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Only position, rotation, fall distance, UUID and tags are written; motion, custom name
        // and the other fields Minecraft saves are lost on reload.
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(x));
        pos.add(DoubleTag.valueOf(y));
        pos.add(DoubleTag.valueOf(z));
        tag.put("Pos", pos);
        ListTag rot = new ListTag();
        rot.add(FloatTag.valueOf(yRot));
        rot.add(FloatTag.valueOf(xRot));
        tag.put("Rotation", rot);
        tag.putFloat("FallDistance", fallDistance);
        tag.putUUID("UUID", uuid);
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String t : tags) list.add(StringTag.valueOf(t));
            tag.put("Tags", list);
        }
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", 6);
        if (pos.size() == 3) setPos(((NumericTag) pos.get(0)).getAsDouble(),
                ((NumericTag) pos.get(1)).getAsDouble(), ((NumericTag) pos.get(2)).getAsDouble());
        ListTag rot = tag.getList("Rotation", 5);
        if (rot.size() == 2) {
            yRot = ((NumericTag) rot.get(0)).getAsFloat();
            xRot = ((NumericTag) rot.get(1)).getAsFloat();
        }
        fallDistance = tag.getFloat("FallDistance");
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        tags.clear();
        ListTag list = tag.getList("Tags", 8);
        for (int i = 0; i < list.size(); i++) tags.add(list.getString(i));
        readAdditionalSaveData(tag);
    }

    public void addAdditionalSaveData(CompoundTag tag) {
    }

    public void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + x + ", y=" + y + ", z=" + z + "]";
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION;
    }
}
