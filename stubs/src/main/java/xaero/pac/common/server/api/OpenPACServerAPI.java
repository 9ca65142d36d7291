/* Small replacement for Open Parties and Claims' server API (library): per server, an in-memory claim map
   (dimension -> chunk -> owner), parties and party alliances that a test sets up, and the protection answer:
   a claimed chunk may be entered by its owner, the owner's party and allied parties. */
package xaero.pac.common.server.api;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;

public final class OpenPACServerAPI {
    private static final Map<MinecraftServer, OpenPACServerAPI> APIS = new WeakHashMap<>();

    private final ClaimsManager claims = new ClaimsManager();
    private final ChunkProtection protection = new ChunkProtection();
    private final Map<UUID, UUID> parties = new HashMap<>();
    private final Map<UUID, Set<UUID>> allies = new HashMap<>();

    private OpenPACServerAPI() {
    }

    /**
     * Claims live only in memory, per server, and are never saved or loaded, unlike the mod's.
     */
    public static synchronized OpenPACServerAPI get(MinecraftServer server) {
        return APIS.computeIfAbsent(server, s -> new OpenPACServerAPI());
    }

    public ClaimsManager getServerClaimsManager() {
        return claims;
    }

    public ChunkProtection getChunkProtection() {
        return protection;
    }

    /** The id of the player's party: its owner's UUID; a player in no party owns a party of their own. */
    public UUID getPartyId(UUID player) {
        return parties.getOrDefault(player, player);
    }

    public boolean isAlly(UUID party, UUID otherParty) {
        return allies.getOrDefault(party, Set.of()).contains(otherParty);
    }

    public record Claim(UUID getPlayerId) {
    }

    /** The claim settings of an owner. */
    public record ClaimConfig(UUID owner) {
    }

    public static final class ClaimsManager {
        private final Map<ResourceLocation, Map<Long, Claim>> claims = new HashMap<>();

        private static long key(int chunkX, int chunkZ) {
            return ((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL);
        }

        /** The claim of the chunk, or null when it is unclaimed. */
        public Claim get(ResourceLocation dimension, int chunkX, int chunkZ) {
            Map<Long, Claim> dim = claims.get(dimension);
            return dim == null ? null : dim.get(key(chunkX, chunkZ));
        }

        public Claim claim(ResourceLocation dimension, int chunkX, int chunkZ, UUID owner) {
            Claim claim = new Claim(owner);
            claims.computeIfAbsent(dimension, d -> new HashMap<>()).put(key(chunkX, chunkZ), claim);
            return claim;
        }

        public void unclaim(ResourceLocation dimension, int chunkX, int chunkZ) {
            Map<Long, Claim> dim = claims.get(dimension);
            if (dim != null) {
                dim.remove(key(chunkX, chunkZ));
            }
        }
    }

    public final class ChunkProtection {
        public ClaimConfig getClaimConfig(Claim claim) {
            return new ClaimConfig(claim.getPlayerId());
        }

        public boolean hasChunkAccess(ClaimConfig config, Entity entity) {
            if (config == null) {
                return true;
            }
            if (entity == null) {
                return false;
            }
            UUID id = entity.getUUID();
            UUID ownerParty = getPartyId(config.owner());
            UUID party = getPartyId(id);
            return id.equals(config.owner()) || party.equals(ownerParty) || isAlly(ownerParty, party);
        }
    }
}
