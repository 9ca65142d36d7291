/* Small replacement for Open Parties and Claims' client API (library): the claims and party data synced to the
   client; in this single-player host it reads the integrated server's claims and the local player's party. */
package xaero.pac.client.api;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;

import xaero.pac.common.server.api.OpenPACServerAPI;

public final class OpenPACClientAPI {
    private final OpenPACServerAPI server;
    private final UUID localPlayer;

    private OpenPACClientAPI(OpenPACServerAPI server, UUID localPlayer) {
        this.server = server;
        this.localPlayer = localPlayer;
    }

    /** Null until the client is in a world. */
    public static OpenPACClientAPI get() {
        Minecraft minecraft = Minecraft.getInstance();
        MinecraftServer integrated = minecraft.getSingleplayerServer();
        // Also null on a remote server: this stub reads only the integrated server, not synced
        // data.
        if (integrated == null || minecraft.player == null) {
            return null;
        }
        return new OpenPACClientAPI(OpenPACServerAPI.get(integrated), minecraft.player.getUUID());
    }

    public OpenPACServerAPI.ClaimsManager getClaimsManager() {
        return server.getServerClaimsManager();
    }

    public PartyStorage getClientPartyStorage() {
        return new PartyStorage();
    }

    public final class PartyStorage {
        /** Members of the local player's party (the player included) by UUID. */
        public MemberInfoStorage getPartyMemberDynamicInfoSyncableStorage() {
            return new MemberInfoStorage();
        }

        /** Parties allied by the local player's party, by party id. */
        public AllyInfoStorage getAllyInfoStorage() {
            return new AllyInfoStorage();
        }
    }

    public final class MemberInfoStorage {
        /** The member's UUID when they are in the local player's party, else null. */
        public UUID getForPlayer(UUID player) {
            return server.getPartyId(player).equals(server.getPartyId(localPlayer)) ? player : null;
        }
    }

    public final class AllyInfoStorage {
        /** The party id when the local player's party allies it, else null. */
        public UUID get(UUID partyId) {
            return server.isAlly(server.getPartyId(localPlayer), partyId) ? partyId : null;
        }
    }
}
