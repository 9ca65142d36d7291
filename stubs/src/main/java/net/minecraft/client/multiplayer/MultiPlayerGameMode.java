/* Stand-in for Minecraft's MultiPlayerGameMode (host, not the real game): client actions on the server; a menu button click
   runs the open menu's clickMenuButton for the same player on the integrated server, as a server task. */
package net.minecraft.client.multiplayer;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerPlayer;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        IntegratedServer server = minecraft.getSingleplayerServer();
        if (server == null || minecraft.player == null) {
            return;
        }
        UUID id = minecraft.player.getUUID();
        server.runAsTask(() -> {
            ServerPlayer player = server.getPlayerList().getPlayer(id);
            if (player != null && player.containerMenu.containerId == containerId) {
                player.containerMenu.clickMenuButton(player, buttonId);
            }
        });
    }
}
