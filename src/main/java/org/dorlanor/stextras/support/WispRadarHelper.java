/*
 * Decides which blocks a radar outlines, and in what colour, while a wisp-mode player is inside
 * terrain. Outlines go on solid blocks that touch open space and on blocked blocks that border a
 * passable one. The colours separate blocked blocks, blocks near the surface and deeper ones. It
 * reads the local player from Minecraft.getInstance, so it works only on the client.
 */
package org.dorlanor.stextras.support;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public final class WispRadarHelper {
    public static final int SURFACE_COLOR = 0x2EE66B;
    public static final int CAVE_COLOR    = 0x808080;
    public static final int BLOCKED_COLOR = 0xE53935;

    public static boolean isRadarActive(Player player) {
        return player != null && PlayerPhasingHooks.hasPhaseAbility(player) && isInsideTerrain(player);
    }

    public static boolean isInsideTerrain(Player player) {
        if (player == null) return false;
        // Shrinking by 0.001 keeps blocks that merely touch the box's faces, such as the floor
        // underfoot, from counting as being inside.
        AABB insideCheckBox = player.getBoundingBox().deflate(0.001D);
        return player.level().getBlockCollisions(player, insideCheckBox).iterator().hasNext();
    }

    public static boolean shouldOutlineBlock(Level level, BlockPos pos, BlockState state) {
        if (state.isAir() || state.getCollisionShape(level, pos).isEmpty()) return false;
        if (hasOpenNeighbor(level, pos)) return true;
        return isLeadingToBlockedZone(level, pos);
    }

    public static int getBlockOutlineColor(Level level, BlockPos pos, BlockState state) {
        Player player = Minecraft.getInstance().player;

        if (PlayerPhasingHooks.isPhaseBlockedAt(level, pos, player)) {
            return BLOCKED_COLOR;
        }
        // The heightmap gives the height just above the top motion-blocking, non-leaf block. For
        // example, with 70 there, y 68 and above count as surface and y 67 counts as cave.
        int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX(), pos.getZ());
        return pos.getY() >= surfaceY - 2 ? SURFACE_COLOR : CAVE_COLOR;
    }

    /**
     * True only for a blocked block with at least one of its six neighbours passable, so outlines
     * mark the edge of a blocked zone rather than its inside.
     */
    private static boolean isLeadingToBlockedZone(Level level, BlockPos pos) {
        Player player = Minecraft.getInstance().player;
        if (!PlayerPhasingHooks.isPhaseBlockedAt(level, pos, player)) return false;

        BlockPos.MutableBlockPos neighbor = new BlockPos.MutableBlockPos();
        for (Direction dir : Direction.values()) {
            neighbor.setWithOffset(pos, dir);
            if (!PlayerPhasingHooks.isPhaseBlockedAt(level, neighbor, player)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasOpenNeighbor(Level level, BlockPos pos) {
        BlockPos.MutableBlockPos neighbor = new BlockPos.MutableBlockPos();
        for (Direction dir : Direction.values()) {
            neighbor.setWithOffset(pos, dir);
            if (level.getBlockState(neighbor).getCollisionShape(level, neighbor).isEmpty()) return true;
        }
        return false;
    }

    /**
     * Split a 0xRRGGBB colour into 0..1 channels; e.g. 0xFF0000 gives red 1, green 0 and blue 0.
     */
    public static float red(int c)   { return ((c >> 16) & 0xFF) / 255f; }
    public static float green(int c) { return ((c >> 8)  & 0xFF) / 255f; }
    public static float blue(int c)  { return (c & 0xFF) / 255f; }
}
