/* Stand-in for Minecraft's ServerGamePacketListenerImpl (host, not the real game): a player's connection; title packets become received text. */
package net.minecraft.server.network;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final MinecraftServer server;
    private boolean disconnected;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public void send(Packet<?> packet) {
        if (disconnected) {
            return;
        }
        // Only title and subtitle packets take effect; the game sends all packets.
        if (packet instanceof ClientboundSetTitleTextPacket title) {
            player.receive(title.text());
        } else if (packet instanceof ClientboundSetSubtitleTextPacket subtitle) {
            player.receive(subtitle.text());
        }
    }

    /** Shows the reason to the player and logs it out (saving it, firing PLAYER_QUIT). */
    public void disconnect(Component reason) {
        if (!disconnected) {
            player.receive(reason);
            disconnected = true;
            server.getPlayerList().remove(player);
        }
    }

    public boolean isAcceptingMessages() {
        return !disconnected;
    }
}
