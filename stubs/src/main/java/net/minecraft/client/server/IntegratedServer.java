/* Stand-in for Minecraft's IntegratedServer (host, not the real game): the single-player server; the first player to log in owns it and is op (level 4). */
package net.minecraft.client.server;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import java.nio.file.Path;

public class IntegratedServer extends MinecraftServer {
    private GameProfile owner;
    /** Host switch (tests): answer as a dedicated server would, where the real game runs a DedicatedServer. */
    public boolean dedicated;

    public IntegratedServer(Path worldDir) {
        super(worldDir);
    }

    @Override
    public void onPlayerPlaced(ServerPlayer player) {
        if (owner == null) {
            owner = player.getGameProfile();
            getPlayerList().op(owner);
        }
    }

    @Override
    public boolean isDedicatedServer() {
        return dedicated;
    }
}
