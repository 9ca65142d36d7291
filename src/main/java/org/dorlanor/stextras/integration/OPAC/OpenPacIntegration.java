/*
 * Decides on the server whether a player's bounding box may pass into blocks, given Open Parties
 * and Claims chunk claims. canPhaseThrough turns the box into a range of chunk columns. For each
 * claimed chunk that the player has no access to, it asks containsSolidBlocks whether the part of
 * the box inside that chunk overlaps a colliding block. The first such hit denies the move. When
 * the claims mod isn't loaded, every box is allowed.
 */
package org.dorlanor.stextras.integration.OPAC;

import dev.architectury.platform.Platform;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import xaero.pac.common.server.api.OpenPACServerAPI;

public final class OpenPacIntegration {

    public static boolean isOPACLoaded() {
        return Platform.isModLoaded("openpartiesandclaims");
    }

    public static boolean canPhaseThrough(ServerPlayer player, AABB bounds) {
        if (!isOPACLoaded()) return true;

        var api = OpenPACServerAPI.get(player.server);
        var manager = api.getServerClaimsManager();
        var protection = api.getChunkProtection();
        var dim = player.serverLevel().dimension().location();

        // Flooring before the arithmetic shift keeps negative coordinates in the right chunk: minX
        // -0.5 floors to -1, and -1 >> 4 is chunk -1 rather than 0.
        int minX = (int) Math.floor(bounds.minX) >> 4;
        int maxX = (int) Math.floor(bounds.maxX) >> 4;
        int minZ = (int) Math.floor(bounds.minZ) >> 4;
        int maxZ = (int) Math.floor(bounds.maxZ) >> 4;

        for (int cx = minX; cx <= maxX; cx++) {
            for (int cz = minZ; cz <= maxZ; cz++) {
                var claim = manager.get(dim, cx, cz);
                if (claim != null) {
                    var config = protection.getClaimConfig(claim);
                    if (!protection.hasChunkAccess(config, player)) {
                        // A foreign claim alone doesn't deny; only a colliding block inside that
                        // chunk's slice of the box does, so empty space in someone else's claim
                        // can still be entered.
                        if (containsSolidBlocks(player.serverLevel(), bounds, cx, cz)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    // Checks only the part of the bounds that lies inside the given chunk.
    private static boolean containsSolidBlocks(Level level, AABB bounds, int cx, int cz) {
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        // Clips the box to this chunk's 16 block columns: chunk 2 spans x 32..47, so a box from x
        // 30.2 to 40.8 is scanned from 32 to 40.
        int xStart = Math.max((int) Math.floor(bounds.minX), cx << 4);
        int xEnd = Math.min((int) Math.floor(bounds.maxX), (cx << 4) + 15);
        int zStart = Math.max((int) Math.floor(bounds.minZ), cz << 4);
        int zEnd = Math.min((int) Math.floor(bounds.maxZ), (cz << 4) + 15);

        for (int x = xStart; x <= xEnd; x++) {
            // Both floored ends are inclusive, so a box whose maxY is exactly 65.0 also tests
            // blocks at y 65.
            for (int y = (int) Math.floor(bounds.minY); y <= (int) Math.floor(bounds.maxY); y++) {
                for (int z = zStart; z <= zEnd; z++) {
                    mutable.set(x, y, z);
                    var state = level.getBlockState(mutable);
                    // Non-air blocks with an empty collision shape don't count as solid.
                    if (!state.isAir() && !state.getCollisionShape(level, mutable).isEmpty()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
