/*
 * Client-side counterpart of the server phasing check, built on the client API's synced claim and
 * party data instead of the server's protection config. canPhaseClientOpac walks the chunks under
 * the box. A claimed chunk counts against the player only when hasPermission rejects the claim
 * owner and intersectsSolidBlockInChunk finds a colliding block in the clipped part of the box. A
 * missing client API or any error thrown along the way results in allowing the move.
 */
package org.dorlanor.stextras.integration.OPAC;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import xaero.pac.client.api.OpenPACClientAPI;

public class WispClientHooks {

    public static boolean canPhaseClientOpac(Player player, AABB bounds) {
        if (!OpenPacIntegration.isOPACLoaded()) return true;

        try {
            var api = OpenPACClientAPI.get();
            // With no client API instance available, nothing can be checked and the move is
            // allowed.
            if (api == null) return true;

            var manager = api.getClaimsManager();
            var dim = player.level().dimension().location();

            // blockToSectionCoord shifts right by 4, so this maps blocks to chunks the same way
            // the server check does, e.g. block -1 to chunk -1.
            int chunkMinX = SectionPos.blockToSectionCoord((int) Math.floor(bounds.minX));
            int chunkMaxX = SectionPos.blockToSectionCoord((int) Math.floor(bounds.maxX));
            int chunkMinZ = SectionPos.blockToSectionCoord((int) Math.floor(bounds.minZ));
            int chunkMaxZ = SectionPos.blockToSectionCoord((int) Math.floor(bounds.maxZ));

            for (int cx = chunkMinX; cx <= chunkMaxX; cx++) {
                for (int cz = chunkMinZ; cz <= chunkMaxZ; cz++) {
                    var claim = manager.get(dim, cx, cz);
                    if (claim != null) {
                        // Only the owner's UUID is used here; claim settings aren't consulted on
                        // the client, so access comes down to the owner and party lookups below.
                        UUID owner = claim.getPlayerId();
                        if (!hasPermission(api, player, owner)) {
                            if (intersectsSolidBlockInChunk(player, bounds, cx, cz)) {
                                return false;
                            }
                        }
                    }
                }
            }
            return true;
        } catch (Throwable e) {
            return true;
        }
    }

    // The owner, party members and allies are allowed through.
    private static boolean hasPermission(OpenPACClientAPI api, Player player, UUID ownerId) {
        // A player is never blocked by their own claims.
        if (ownerId.equals(player.getUUID())) return true;
        // Both lookups are keyed by the owner's UUID, and a non-null entry in either storage
        // grants passage.
        if (api.getClientPartyStorage().getPartyMemberDynamicInfoSyncableStorage().getForPlayer(ownerId) != null) return true;
        return api.getClientPartyStorage().getAllyInfoStorage().get(ownerId) != null;
    }

    private static boolean intersectsSolidBlockInChunk(Player player, AABB bounds, int cx, int cz) {
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        // Same clipping as on the server: the box is cut to this chunk's 16-block span before
        // scanning.
        int xStart = Math.max((int) Math.floor(bounds.minX), cx << 4);
        int xEnd = Math.min((int) Math.floor(bounds.maxX), (cx << 4) + 15);
        int zStart = Math.max((int) Math.floor(bounds.minZ), cz << 4);
        int zEnd = Math.min((int) Math.floor(bounds.maxZ), (cz << 4) + 15);

        for (int x = xStart; x <= xEnd; x++) {
            for (int y = (int) Math.floor(bounds.minY); y <= (int) Math.floor(bounds.maxY); y++) {
                for (int z = zStart; z <= zEnd; z++) {
                    mutable.set(x, y, z);
                    // Reads from the player's client-side level, so only blocks the client has
                    // loaded are seen.
                    BlockState state = player.level().getBlockState(mutable);
                    if (!state.isAir() && !state.getCollisionShape(player.level(), mutable).isEmpty()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
