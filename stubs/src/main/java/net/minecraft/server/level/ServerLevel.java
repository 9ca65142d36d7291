/* Stand-in for Minecraft's ServerLevel (host, not the real game): a server dimension with its seed, saved data and players. */
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.DimensionDataStorage;

import java.nio.file.Path;
import java.util.List;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final long seed;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed, Path dataFolder) {
        super(dimension, false);
        this.server = server;
        this.seed = seed;
        this.dataStorage = new DimensionDataStorage(dataFolder, server::registryAccess);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public long getSeed() {
        return seed;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers().stream().filter(p -> p.serverLevel() == this).toList();
    }

    /**
     * Writes only the saved data; the game's level save also writes chunks and takes progress and
     * flush arguments.
     */
    public void save() {
        dataStorage.save();
    }
}
