/* Small replacement for ManasCore's SpawnPointHelper (library): moves a respawning player to its race's respawn dimension. */
package io.github.manasmods.manascore.race.api;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

import java.util.Optional;

public class SpawnPointHelper {
    /** Respawn path (PlayerEvent.PLAYER_RESPAWN): a race whose respawn dimension differs from the player's sends it
     *  to that world's spawn column (0, 0), on top of its highest solid block. */
    public static void teleportToNewSpawn(ServerPlayer player) {
        Optional<ManasRaceInstance> race = RaceAPI.getRaceFrom(player).getRace();
        MinecraftServer server = player.getServer();
        if (race.isPresent() && server != null) {
            ResourceKey<Level> dimension = race.get().getRespawnDimension(player).getFirst();
            ServerLevel level = server.getLevel(dimension);
            if (level != null && !dimension.equals(player.level().dimension())) {
                int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0);
                teleportToAcrossDimensions(player, dimension, 0.5, y, 0.5, player.getXRot(), player.getYRot());
            }
        }
    }

    public static void teleportToAcrossDimensions(ServerPlayer player, ResourceKey<Level> dimension, double x, double y, double z,
                                                  float xRot, float yRot) {
        MinecraftServer server = player.getServer();
        ServerLevel level = server == null ? null : server.getLevel(dimension);
        if (level != null) player.teleportTo(level, x, y, z, yRot, xRot);
    }
}
