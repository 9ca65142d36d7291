/* Stand-in for Minecraft's LocalPlayer (host, not the real game): the client's own player. Messages shown to it (chat and action
   bar) are kept as plain text; closing a menu also closes it for the same player on the integrated server. */
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    /** Every message shown to this player on the client, as plain text. */
    public final List<String> clientMessages = new ArrayList<>();
    public final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile) {
        super(level, BlockPos.ZERO, 0.0F, profile);
        this.minecraft = minecraft;
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        clientMessages.add(message.getString());
        net.minecraft.server.level.ServerPlayer.OUTPUT.accept(message.getString());
    }

    @Override
    public void closeContainer() {
        IntegratedServer server = minecraft.getSingleplayerServer();
        if (server != null) {
            server.runAsTask(() -> {
                ServerPlayer player = server.getPlayerList().getPlayer(getUUID());
                if (player != null) {
                    player.closeContainer();
                }
            });
        }
        super.closeContainer();
    }
}
