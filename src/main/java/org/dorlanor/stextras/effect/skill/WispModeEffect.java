/*
 * Runs a server-side mode for players while the effect is on them: it forces flight, keeps a
 * hidden night vision topped up, records the last position clear of config-blacklisted blocks and
 * pushes the player out of such blocks. applyEffectTick fills static UUID-keyed sets and maps, and
 * serverTickCleanup drains them once the effect is gone, so the two share state across ticks.
 * Cleanup only runs after initServerHooks has registered it on the server post-tick event. An
 * entity tag keeps the record of granted flight across a logout.
 */
package org.dorlanor.stextras.effect.skill;

import dev.architectury.event.events.common.TickEvent;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.dorlanor.stextras.config.race.WispfolkConfig;
import org.dorlanor.stextras.registary.effects.STExtrasMobEffects;

public class WispModeEffect extends MobEffect {
    /**
     * A safe spot carries its dimension, so a position saved in one dimension is never used to
     * teleport the player within another.
     */
    private record SafePhasePosition(ResourceKey<Level> dimension, Vec3 position) {
    }

    private record PhaseAccessSnapshot(ResourceKey<Level> dimension, Set<Long> blockedChunks) {
    }

    /**
     * Every server player that has ticked the effect; serverTickCleanup walks this set to find who
     * has lost the effect or gone offline.
     */
    private static final Set<UUID> TRACKED_PLAYERS = new HashSet<>();
    /**
     * Holds only players whose mayfly was false before the effect, so cleanup never takes away
     * flight granted by something else. The entity tag below carries this over a logout, since the
     * saved mayfly then reads as flight the player already had.
     */
    private static final Set<UUID> GRANTED_FLIGHT = new HashSet<>();
    private static final String GRANTED_FLIGHT_TAG = "stextras_wisp_granted_flight";
    private static final Set<UUID> GRANTED_NIGHT_VISION = new HashSet<>();
    private static final Map<UUID, SafePhasePosition> LAST_SAFE_PHASE_POSITIONS = new HashMap<>();
    private static final Map<UUID, PhaseAccessSnapshot> LAST_PHASE_ACCESS_SNAPSHOTS = new HashMap<>();
    /**
     * Guards registration so repeated calls to initServerHooks add the cleanup listener only once.
     */
    private static boolean hooksInitialized;

    public WispModeEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xB0E0FF);
    }

    public static void initServerHooks() {
        if (hooksInitialized) {
            return;
        }

        hooksInitialized = true;
        TickEvent.SERVER_POST.register(WispModeEffect::serverTickCleanup);
    }

    public static boolean isActive(LivingEntity entity) {
        return entity != null && entity.hasEffect(TensuraMobEffects.getReference(STExtrasMobEffects.WISP_MODE));
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return true;
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        if (entity instanceof ServerPlayer sp) {
            java.util.UUID playerId = sp.getUUID();
            TRACKED_PLAYERS.add(playerId);

            // Survival and adventure players get their granted flight recorded for removal later;
            // creative and spectator players only have the flags set, so cleanup never strips
            // their own flight.
            if (!sp.isCreative() && !sp.isSpectator()) {
                boolean hadMayfly = sp.getAbilities().mayfly;
                boolean changedAbilities = false;

                if (!sp.getAbilities().mayfly) {
                    sp.getAbilities().mayfly = true;
                    changedAbilities = true;
                }

                if (!sp.getAbilities().flying) {
                    sp.getAbilities().flying = true;
                    changedAbilities = true;
                }

                if (changedAbilities) {
                    // Abilities are sent to the client only when a flag actually changed, not on
                    // every tick.
                    sp.onUpdateAbilities();
                }

                // The tag test matters after a relog: the saved mayfly is then true, so hadMayfly
                // alone would no longer mark the flight as granted by this effect.
                if (!hadMayfly || sp.getTags().contains(GRANTED_FLIGHT_TAG)) {
                    GRANTED_FLIGHT.add(playerId);
                    sp.addTag(GRANTED_FLIGHT_TAG);
                }
            } else {
                boolean changedAbilities = false;
                if (!sp.getAbilities().mayfly) {
                    sp.getAbilities().mayfly = true;
                    changedAbilities = true;
                }
                if (!sp.getAbilities().flying) {
                    sp.getAbilities().flying = true;
                    changedAbilities = true;
                }
                if (changedAbilities) {
                    sp.onUpdateAbilities();
                }
            }

            sp.fallDistance = 0.0F;
            enforcePhaseBlacklist(sp, playerId);

            MobEffectInstance cur = sp.getEffect(MobEffects.NIGHT_VISION);
            // The instance is renewed when missing, at another amplifier, or at 220 ticks or
            // fewer; a fresh 300-tick instance therefore gets renewed about every 80 ticks (300 −
            // 220).
            if (cur == null || cur.getAmplifier() != 1 || cur.getDuration() <= 220) {
                // The flags ambient true, particles false and icon false form the signature that
                // cleanupPlayer checks before removing night vision.
                sp.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 300, 1, true, false, false));
                GRANTED_NIGHT_VISION.add(playerId);
            }

            return true;
        }
        return true;
    }

    public static void serverTickCleanup(MinecraftServer server) {
        Iterator<UUID> iterator = TRACKED_PLAYERS.iterator();

        while (iterator.hasNext()) {
            UUID id = iterator.next();
            ServerPlayer sp = server.getPlayerList().getPlayer(id);
            // Player is offline; only the sets and the safe spot are cleared, since no entity is left
            // to change.
            if (sp == null) {
                GRANTED_FLIGHT.remove(id);
                GRANTED_NIGHT_VISION.remove(id);
                LAST_SAFE_PHASE_POSITIONS.remove(id);
                iterator.remove();
                continue;
            }

            // A player still under the effect stays tracked and untouched.
            if (sp.hasEffect(TensuraMobEffects.getReference(STExtrasMobEffects.WISP_MODE))) {
                continue;
            }

            cleanupPlayer(sp, id);
            iterator.remove();
        }
    }

    private static void cleanupPlayer(ServerPlayer sp, UUID id) {
        LAST_SAFE_PHASE_POSITIONS.remove(id);
        // Night vision is removed only if this effect recorded granting it and the current
        // instance still has amplifier 1, is ambient and has hidden particles, so night vision
        // from another source with other settings is left alone.
        if (GRANTED_NIGHT_VISION.remove(id)) {
            MobEffectInstance nightVision = sp.getEffect(MobEffects.NIGHT_VISION);
            if (nightVision != null && nightVision.getAmplifier() == 1 && nightVision.isAmbient() && !nightVision.isVisible()) {
                sp.removeEffect(MobEffects.NIGHT_VISION);
            }
        }

        // The player is lifted clear of any collision before flight is taken away, so they are not
        // left stuck in a block.
        popOutAbove(sp);
        
        // Flight is removed only from players recorded in GRANTED_FLIGHT who are not in creative
        // or spectator, and the tag goes with it so a later session starts clean.
        if (!sp.isCreative() && !sp.isSpectator() && GRANTED_FLIGHT.remove(id)) {
            sp.removeTag(GRANTED_FLIGHT_TAG);
            sp.getAbilities().flying = false;
            sp.getAbilities().mayfly = false;
            sp.onUpdateAbilities();
        }
    }

    /**
     * Compares the id's string form, such as minecraft:the_nether, against the config list; a
     * missing config or list returns false.
     */
    public static boolean isDimensionBlacklisted(ResourceLocation dimensionId) {
        WispfolkConfig config = getConfig();
        if (config == null || config.blacklistedDimensions == null) {
            return false;
        }
        return config.blacklistedDimensions.contains(dimensionId.toString());
    }

    public static boolean isOpacSupportEnabled() {
        WispfolkConfig config = getConfig();
        return config != null && config.opacSupport;
    }

    /**
     * Returns false when there is no config or the list is empty, before any registry lookup.
     */
    public static boolean isBlockBlacklisted(BlockState state) {
        WispfolkConfig config = getConfig();
        if (config == null || config.blacklistedBlocks == null || config.blacklistedBlocks.isEmpty()) {
            return false;
        }

        ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return blockId != null && config.blacklistedBlocks.contains(blockId.toString());
    }

    /**
     * Visits every whole block cell the box covers, bounds included; a box from x 0.3 to 0.9
     * checks only x = 0. Collision boxes are block-local, so each is moved to its block position
     * before the overlap test, and blocks without collision never count.
     */
    public static boolean intersectsBlacklistedBlock(Level level, AABB bounds) {
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        int minX = Mth.floor(bounds.minX);
        int maxX = Mth.floor(bounds.maxX);
        int minY = Mth.floor(bounds.minY);
        int maxY = Mth.floor(bounds.maxY);
        int minZ = Mth.floor(bounds.minZ);
        int maxZ = Mth.floor(bounds.maxZ);

        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    mutable.set(x, y, z);
                    BlockState state = level.getBlockState(mutable);
                    if (!isBlockBlacklisted(state)) {
                        continue;
                    }

                    VoxelShape shape = state.getCollisionShape(level, mutable);
                    if (shape.isEmpty()) {
                        continue;
                    }

                    for (AABB shapeBox : shape.toAabbs()) {
                        if (shapeBox.move(mutable).intersects(bounds)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    private static WispfolkConfig getConfig() {
        return ConfigRegistry.getConfig(WispfolkConfig.class);
    }

    /**
     * Tries up to 60 heights in 0.5-block steps, so at most 29.5 blocks above the start, each
     * capped at two below the build limit. If none is clear of any collision, not just blacklisted
     * blocks, it falls back to the top of the column's motion-blocking heightmap plus 0.1.
     */
    private static void popOutAbove(ServerPlayer sp) {
        final double step = 0.5;
        final int maxSteps = 60;

        final double startX = sp.getX();
        final double startY = sp.getY();
        final double startZ = sp.getZ();
        final Vec3 deltaMovement = sp.getDeltaMovement();

        final Level level = sp.level();
        final int worldCeil = level.getMaxBuildHeight() - 2;
        // Shrinking the box by 1e-6 keeps faces that only touch a block from counting as a
        // collision.
        final AABB currentBox = sp.getBoundingBox().deflate(1e-6);

        if (level.noCollision(sp, currentBox)) {
            sp.fallDistance = 0.0F;
            return;
        }

        for (int i = 0; i < maxSteps; i++) {
            double targetY = Math.min(startY + i * step, worldCeil);
            // The offset is measured from the player's current Y, since the player is not moved
            // until a clear height is found.
            double dy = targetY - sp.getY();
            AABB moved = sp.getBoundingBox().move(0.0, dy, 0.0);

            if (level.noCollision(sp, moved.deflate(1e-6))) {
                sp.teleportTo(startX, targetY, startZ);
                // The original velocity is restored after the teleport, so the player keeps the
                // motion they had before.
                sp.setDeltaMovement(deltaMovement);
                sp.fallDistance = 0.0F;
                return;
            }
        }

        int topY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.floor(startX), Mth.floor(startZ));
        double safeY = Math.min(topY + 0.1, worldCeil);
        sp.teleportTo(startX, safeY, startZ);
        sp.setDeltaMovement(deltaMovement);
        sp.fallDistance = 0.0F;
    }

    /**
     * Each tick in which the player's box touches no blacklisted block records the current spot as
     * safe. If it does touch one, the player returns to that spot when it is in the same dimension
     * and still clear; otherwise popOutAbove lifts them.
     */
    private static void enforcePhaseBlacklist(ServerPlayer sp, UUID id) {
        AABB bounds = sp.getBoundingBox().deflate(1e-6);
        if (!intersectsBlacklistedBlock(sp.level(), bounds)) {
            LAST_SAFE_PHASE_POSITIONS.put(id, new SafePhasePosition(sp.level().dimension(), sp.position()));
            return;
        }

        SafePhasePosition safePosition = LAST_SAFE_PHASE_POSITIONS.get(id);
        if (safePosition != null && safePosition.dimension().equals(sp.level().dimension())) {
            Vec3 pos = safePosition.position();
            AABB safeBounds = sp.getBoundingBox()
                    .move(pos.x - sp.getX(), pos.y - sp.getY(), pos.z - sp.getZ())
                    .deflate(1e-6);
            if (!intersectsBlacklistedBlock(sp.level(), safeBounds)) {
                sp.teleportTo(pos.x, pos.y, pos.z);
                sp.setDeltaMovement(Vec3.ZERO);
                sp.fallDistance = 0.0F;
                return;
            }
        }

        popOutAbove(sp);
    }

}
