/*
 * Draws an x-ray style radar for the local player, outlining nearby blocks and entities through
 * walls while WispRadarHelper reports the radar as active. renderRadar runs each frame and calls
 * updateCacheIfNeeded, which calls rescan only when enough ticks have passed, the player has
 * moved, or the dimension has changed. rescan refills the static BLOCK_CACHE and ENTITY_CACHE with
 * the nearest candidates, and renderCachedOutlines then draws those boxes. The caches and the
 * lastScan fields are static state shared across frames, so outlines stay fixed between rescans.
 * In third person a black quad is drawn first, so only the outlines show.
 */
package org.dorlanor.stextras.client.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import io.github.manasmods.tensura.util.client.XrayHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.dorlanor.stextras.support.WispRadarHelper;
import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

public final class WispRadarRenderer {
    private static final int HORIZONTAL_RADIUS = 24;
    private static final int VERTICAL_RADIUS = 16;
    /**
     * Cap on block outlines kept after sorting by distance; the scan ellipsoid itself spans about
     * 4/3·π·24·24·16 ≈ 38,600 positions.
     */
    private static final int MAX_OUTLINES = 3500;
    private static final int MAX_ENTITY_OUTLINES = 96;
    private static final int RESCAN_INTERVAL_TICKS = 8;
    /**
     * Measured as Manhattan distance in blocks, so one step along x plus one along z already
     * totals 2 and forces a rescan.
     */
    private static final int RESCAN_MOVE_THRESHOLD = 2;
    private static final double OUTLINE_EXPANSION = 0.0025D;
    private static final double ENTITY_OUTLINE_EXPANSION = 0.05D;
    private static final List<CachedOutline> BLOCK_CACHE = new ArrayList<>(2048);
    private static final List<CachedOutline> ENTITY_CACHE = new ArrayList<>(128);
    /**
     * The three lastScan fields record where, in which dimension and at which player tick the
     * caches were last filled.
     */
    private static BlockPos lastScanOrigin = BlockPos.ZERO;
    private static ResourceKey<Level> lastScanDimension = null;
    private static int lastScanTick = Integer.MIN_VALUE;
    /**
     * A dedicated buffer and immediate source, so endBatch flushes only the radar lines and no
     * other pending geometry.
     */
    private static final ByteBufferBuilder RADAR_BUFFER = new ByteBufferBuilder(2048);
    private static final MultiBufferSource.BufferSource RADAR_SOURCE = MultiBufferSource.immediate(RADAR_BUFFER);

    /**
     * World-space box plus a packed colour that WispRadarHelper.red/green/blue unpack at draw
     * time.
     */
    private static final class CachedOutline {
        private final AABB bounds;
        private final int color;

        private CachedOutline(AABB bounds, int color) {
            this.bounds = bounds;
            this.color = color;
        }
    }

    /**
     * Adds the squared distance, which is used only to sort candidates before the list is cut to
     * its limit.
     */
    private static final class OutlineCandidate {
        private final AABB bounds;
        private final int color;
        private final double distanceSq;

        private OutlineCandidate(AABB bounds, int color, double distanceSq) {
            this.bounds = bounds;
            this.color = color;
            this.distanceSq = distanceSq;
        }
    }

    private WispRadarRenderer() {
    }

    public static void renderRadar(Camera camera) {
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        Level level = mc.level;

        // Dropping the caches here means nothing is drawn while the radar is off.
        if (player == null || level == null || !WispRadarHelper.isRadarActive(player)) {
            BLOCK_CACHE.clear();
            ENTITY_CACHE.clear();
            return;
        }

        Vec3 scanOrigin = player.getEyePosition();
        BlockPos eyePos = BlockPos.containing(scanOrigin);

        updateCacheIfNeeded(player, level, eyePos);
        // Skips all render-state changes when a scan found nothing.
        if (BLOCK_CACHE.isEmpty() && ENTITY_CACHE.isEmpty()) return;

        PoseStack poseStack = new PoseStack();

        if (camera.isDetached()) {
            RenderSystem.setShader(GameRenderer::getPositionColorShader);
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();

            Matrix4fStack modelViewStack = RenderSystem.getModelViewStack();
            modelViewStack.pushMatrix();
            // With an identity model-view, the quad's coordinates are view space: z = -1 sits just
            // in front of the camera and ±10 covers the view.
            modelViewStack.identity();
            RenderSystem.applyModelViewMatrix();

            // Black quad in front of the camera that hides the world in third person
            PoseStack blackoutStack = new PoseStack();
            Matrix4f blackoutPose = blackoutStack.last().pose();
            BufferBuilder bufferBuilder = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
            bufferBuilder.addVertex(blackoutPose, -10.0f, -10.0f, -1.0f).setColor(0.0f, 0.0f, 0.0f, 1.0f);
            bufferBuilder.addVertex(blackoutPose, 10.0f, -10.0f, -1.0f).setColor(0.0f, 0.0f, 0.0f, 1.0f);
            bufferBuilder.addVertex(blackoutPose, 10.0f, 10.0f, -1.0f).setColor(0.0f, 0.0f, 0.0f, 1.0f);
            bufferBuilder.addVertex(blackoutPose, -10.0f, 10.0f, -1.0f).setColor(0.0f, 0.0f, 0.0f, 1.0f);
            // This is drawn with the depth test off and before the outlines, so the outlines land
            // on top of the black.
            BufferUploader.drawWithShader(bufferBuilder.buildOrThrow());

            modelViewStack.popMatrix();
            // Restores the model-view matrix that was pushed above, so later rendering is
            // unaffected.
            RenderSystem.applyModelViewMatrix();
        }

        VertexConsumer buffer = RADAR_SOURCE.getBuffer(XrayHelper.XRAY_LINES);

        // Outlines ignore depth, so they show through terrain; depth state is restored after the
        // batch is flushed.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);

        poseStack.pushPose();
        // Cached boxes are in world coordinates, so this translation makes them relative to the
        // camera.
        poseStack.translate(-camera.getPosition().x, -camera.getPosition().y, -camera.getPosition().z);

        renderCachedOutlines(poseStack, buffer, BLOCK_CACHE);
        renderCachedOutlines(poseStack, buffer, ENTITY_CACHE);

        poseStack.popPose();
        RADAR_SOURCE.endBatch(XrayHelper.XRAY_LINES);

        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
    }

    /**
     * Alpha is fixed at 1; only RGB comes from the cached colour.
     */
    private static void renderCachedOutlines(PoseStack poseStack, VertexConsumer buffer, List<CachedOutline> cache) {
        for (CachedOutline outline : cache) {
            LevelRenderer.renderLineBox(poseStack, buffer,
                    outline.bounds.minX, outline.bounds.minY, outline.bounds.minZ,
                    outline.bounds.maxX, outline.bounds.maxY, outline.bounds.maxZ,
                    WispRadarHelper.red(outline.color), WispRadarHelper.green(outline.color),
                    WispRadarHelper.blue(outline.color), 1.0F);
        }
    }

    private static void updateCacheIfNeeded(Player player, Level level, BlockPos eyePos) {
        // lastScanTick starts at Integer.MIN_VALUE so the first check is always due. Since
        // tickCount restarts per player entity, a negative difference (a respawned or rejoined
        // player) is due as well.
        int ticksSinceScan = player.tickCount - lastScanTick;
        boolean tickDue = ticksSinceScan < 0 || ticksSinceScan >= RESCAN_INTERVAL_TICKS;
        // lastScanOrigin starts at BlockPos.ZERO, which has no effect here because the first check
        // is already due by tick.
        boolean moved = eyePos.distManhattan(lastScanOrigin) >= RESCAN_MOVE_THRESHOLD;
        boolean dimChanged = !Objects.equals(lastScanDimension, level.dimension());

        if (!tickDue && !moved && !dimChanged) return;

        rescan(level, player, eyePos);
        lastScanOrigin = eyePos.immutable();
        lastScanDimension = level.dimension();
        lastScanTick = player.tickCount;
    }

    /**
     * Clears both caches, collects every matching block in the ellipsoid around eyePos, keeps the
     * MAX_OUTLINES nearest, then caches entities.
     */
    private static void rescan(Level level, Player player, BlockPos eyePos) {
        BLOCK_CACHE.clear();
        ENTITY_CACHE.clear();

        List<OutlineCandidate> blockCandidates = new ArrayList<>();

        int minX = eyePos.getX() - HORIZONTAL_RADIUS;
        int maxX = eyePos.getX() + HORIZONTAL_RADIUS;
        int minY = Math.max(level.getMinBuildHeight(), eyePos.getY() - VERTICAL_RADIUS);
        // The maximum build height is exclusive, hence the -1; both bounds keep y inside the
        // level's buildable range.
        int maxY = Math.min(level.getMaxBuildHeight() - 1, eyePos.getY() + VERTICAL_RADIUS);
        int minZ = eyePos.getZ() - HORIZONTAL_RADIUS;
        int maxZ = eyePos.getZ() + HORIZONTAL_RADIUS;

        long hRadSq = (long) HORIZONTAL_RADIUS * HORIZONTAL_RADIUS;
        long vRadSq = (long) VERTICAL_RADIUS * VERTICAL_RADIUS;
        // Product of both squared radii, 576 · 256 = 147456, used in the ellipsoid test below so
        // that no division is needed.
        long maxDistSq = hRadSq * vRadSq;

        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();

        // Floor division by 16, so negative coordinates map correctly: block -24 lies in chunk -2,
        // and block -1 in chunk -1.
        int minChunkX = SectionPos.blockToSectionCoord(minX);
        int maxChunkX = SectionPos.blockToSectionCoord(maxX);
        int minChunkZ = SectionPos.blockToSectionCoord(minZ);
        int maxChunkZ = SectionPos.blockToSectionCoord(maxZ);

        for (int cX = minChunkX; cX <= maxChunkX; cX++) {
            for (int cZ = minChunkZ; cZ <= maxChunkZ; cZ++) {
                LevelChunk chunk = level.getChunk(cX, cZ);
                // Chunks that report themselves empty are skipped without reading any of their
                // blocks.
                if (chunk.isEmpty()) continue;

                // Clamps the scan box to this chunk's 16 columns, so each column is visited
                // exactly once across chunks.
                int startX = Math.max(minX, cX << 4);
                int endX = Math.min(maxX, (cX << 4) + 15);
                int startZ = Math.max(minZ, cZ << 4);
                int endZ = Math.min(maxZ, (cZ << 4) + 15);

                for (int x = startX; x <= endX; x++) {
                    long dx = x - eyePos.getX();
                    long dxSq = dx * dx;

                    for (int z = startZ; z <= endZ; z++) {
                        long dz = z - eyePos.getZ();
                        long dzSq = dz * dz;
                        long hDistSq = dxSq + dzSq;

                        // Columns outside the horizontal circle can never pass the ellipsoid test,
                        // so the y loop is skipped for them.
                        if (hDistSq > hRadSq) continue;

                        for (int y = minY; y <= maxY; y++) {
                            // Example: 8 blocks above the eyes, dy² = 64, so a column passes only
                            // if hDistSq · 256 + 64 · 576 ≤ 147456, that is hDistSq ≤ 432, about
                            // 20.8 blocks out.
                            long dy = y - eyePos.getY();
                            long vDistSq = dy * dy;

                            // Keep only blocks inside the ellipsoid spanned by both radii
                            if ((hDistSq * vRadSq + vDistSq * hRadSq) > maxDistSq) continue;

                            mutable.set(x, y, z);
                            BlockState state = chunk.getBlockState(mutable);
                            // WispRadarHelper decides which blocks count; everything else in range
                            // is ignored.
                            if (!WispRadarHelper.shouldOutlineBlock(level, mutable, state)) continue;

                            // The MutableBlockPos is reused; createBlockBounds copies its
                            // coordinates into a new AABB, so later set calls do not change stored
                            // boxes.
                            blockCandidates.add(new OutlineCandidate(
                                    createBlockBounds(mutable),
                                    WispRadarHelper.getBlockOutlineColor(level, mutable, state),
                                    hDistSq + vDistSq
                            ));
                        }
                    }
                }
            }
        }

        // Ascending squared distance, so the limit below keeps the blocks nearest the eyes.
        blockCandidates.sort((l, r) -> Double.compare(l.distanceSq, r.distanceSq));
        int limit = Math.min(MAX_OUTLINES, blockCandidates.size());
        for (int i = 0; i < limit; i++) {
            BLOCK_CACHE.add(new CachedOutline(blockCandidates.get(i).bounds, blockCandidates.get(i).color));
        }

        // Entities are collected only when the level is a ClientLevel, because getEntities is
        // called on that type.
        if (level instanceof ClientLevel clientLevel) {
            cacheEntities(clientLevel, player);
        }
    }

    private static void cacheEntities(ClientLevel level, Player player) {
        // The search area is an axis-aligned box around the player's hitbox, not the ellipsoid, so
        // entities near its corners are included too.
        AABB searchBounds = player.getBoundingBox().inflate(HORIZONTAL_RADIUS, VERTICAL_RADIUS, HORIZONTAL_RADIUS);
        List<OutlineCandidate> entityCandidates = new ArrayList<>();

        // Passing the player as the first argument excludes the player itself from the results.
        for (Entity entity : level.getEntities(player, searchBounds, WispRadarRenderer::shouldOutlineEntity)) {
            // Entities take the outline colour of the block at their own block position.
            int color = WispRadarHelper.getBlockOutlineColor(level, entity.blockPosition(), level.getBlockState(entity.blockPosition()));
            entityCandidates.add(new OutlineCandidate(
                    entity.getBoundingBox().inflate(ENTITY_OUTLINE_EXPANSION),
                    color,
                    entity.position().distanceToSqr(player.position())
            ));
        }

        entityCandidates.sort((l, r) -> Double.compare(l.distanceSq, r.distanceSq));
        int limit = Math.min(MAX_ENTITY_OUTLINES, entityCandidates.size());
        for (int i = 0; i < limit; i++) {
            ENTITY_CACHE.add(new CachedOutline(entityCandidates.get(i).bounds, entityCandidates.get(i).color));
        }
    }

    private static boolean shouldOutlineEntity(Entity e) {
        // Only live entities that are neither removed nor spectating get an outline.
        return e.isAlive() && !e.isRemoved() && !e.isSpectator();
    }

    /**
     * Grows the unit cube by 0.0025 on each side, so it spans 1.005 blocks and its lines sit just
     * outside the block faces.
     */
    private static AABB createBlockBounds(BlockPos pos) {
        return new AABB(
                pos.getX() - OUTLINE_EXPANSION, pos.getY() - OUTLINE_EXPANSION, pos.getZ() - OUTLINE_EXPANSION,
                pos.getX() + 1.0D + OUTLINE_EXPANSION, pos.getY() + 1.0D + OUTLINE_EXPANSION, pos.getZ() + 1.0D + OUTLINE_EXPANSION
        );
    }
}
