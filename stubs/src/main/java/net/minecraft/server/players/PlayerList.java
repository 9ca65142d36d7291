/*
 * Stand-in for Minecraft's PlayerList (host, not the real game): the online players, login/logout/respawn with
 * their events, player data in <world>/playerdata/<uuid>.dat, stats in <world>/stats/<uuid>.json, and ops.
 */
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;
import dev.architectury.event.events.common.PlayerEvent;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.world.entity.player.Player;
import org.slf4j.Logger;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlayerList {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final Map<UUID, ServerStatsCounter> stats = new HashMap<>();
    /**
     * Ops are kept only in this in-memory map, so an op or deop is lost when the host stops,
     * unlike Minecraft, which keeps its operators in ops.json.
     */
    private final Map<UUID, Integer> ops = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** Login: loads the saved player, connects it, announces it and fires PlayerEvent.PLAYER_JOIN. */
    public void placeNewPlayer(ServerPlayer player) {
        CompoundTag saved = load(player);
        player.connection = new ServerGamePacketListenerImpl(server, player);
        players.add(player);
        LOGGER.info("{} joined the game{}", player.getGameProfile().getName(), saved == null ? " (new player)" : "");
        broadcastSystemMessage(Component.literal(player.getGameProfile().getName() + " joined the game").withStyle(ChatFormatting.YELLOW), false);
        server.onPlayerPlaced(player);
        PlayerEvent.PLAYER_JOIN.invoker().join(player);
    }

    /** Reads <world>/playerdata/<uuid>.dat into the player; null when there is none. */
    public CompoundTag load(ServerPlayer player) {
        Path file = playerDataFile(player.getUUID());
        if (!Files.isRegularFile(file)) {
            return null;
        }
        try {
            CompoundTag tag = NbtIo.readCompressed(file);
            player.load(tag);
            return tag;
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("Failed to load player data for {}", player.getGameProfile().getName(), e);
            return null;
        }
    }

    public void save(ServerPlayer player) {
        Path file = playerDataFile(player.getUUID());
        try {
            Files.createDirectories(file.getParent());
            Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
            NbtIo.writeCompressed(player.saveWithoutId(new CompoundTag()), tmp);
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            LOGGER.warn("Failed to save player data for {}", player.getGameProfile().getName(), e);
        }
        getPlayerStats(player).save();
    }

    public void saveAll() {
        players.forEach(this::save);
    }

    /** Logout: fires PlayerEvent.PLAYER_QUIT, saves and removes the player. */
    public void remove(ServerPlayer player) {
        if (!players.contains(player)) {
            return;
        }
        PlayerEvent.PLAYER_QUIT.invoker().quit(player);
        save(player);
        players.remove(player);
        broadcastSystemMessage(Component.literal(player.getGameProfile().getName() + " left the game").withStyle(ChatFormatting.YELLOW), false);
    }

    public void removeAll() {
        players.forEach(this::remove);
    }

    /**
     * Replaces a dead (or end-returning, {@code keepEverything}) player by a fresh one: restoreFrom, then
     * PlayerEvent.PLAYER_CLONE(old, new, keepEverything), then PlayerEvent.PLAYER_RESPAWN(new, keepEverything).
     */
    public ServerPlayer respawn(ServerPlayer old, boolean keepEverything) {
        ServerPlayer fresh = new ServerPlayer(server, keepEverything ? old.serverLevel() : server.overworld(), old.getGameProfile());
        fresh.connection = new ServerGamePacketListenerImpl(server, fresh);
        fresh.restoreFrom(old, keepEverything);
        PlayerEvent.PLAYER_CLONE.invoker().clone(old, fresh, keepEverything);
        int index = players.indexOf(old);
        if (index >= 0) {
            players.set(index, fresh);
        } else {
            players.add(fresh);
        }
        PlayerEvent.PLAYER_RESPAWN.invoker().respawn(fresh, keepEverything);
        return fresh;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) {
            if (p.getUUID().equals(id)) {
                return p;
            }
        }
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) {
            if (p.getGameProfile().getName().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        server.sendSystemMessage(message);
        players.forEach(p -> p.sendSystemMessage(message, overlay));
    }

    public synchronized ServerStatsCounter getPlayerStats(Player player) {
        UUID id = player.getUUID();
        return stats.computeIfAbsent(id, u -> new ServerStatsCounter(server.getWorldPath().resolve("stats").resolve(u + ".json")));
    }

    public void op(GameProfile profile) {
        ops.put(profile.getId(), server.getOperatorUserPermissionLevel());
    }

    public void deop(GameProfile profile) {
        ops.remove(profile.getId());
    }

    public boolean isOp(GameProfile profile) {
        return ops.containsKey(profile.getId());
    }

    public int getOpLevel(GameProfile profile) {
        return ops.getOrDefault(profile.getId(), 0);
    }

    private Path playerDataFile(UUID id) {
        return server.getWorldPath().resolve("playerdata").resolve(id + ".dat");
    }
}
