package org.dorlanor.stextras.utils;

import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.architectury.networking.NetworkManager;
import dev.architectury.platform.Platform;

import io.github.manasmods.manascore.config.ConfigRegistry;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.Stextras;
import org.dorlanor.stextras.config.STGeneralConfig;
import org.dorlanor.stextras.net.STNetworkCompat;
import org.dorlanor.stextras.net.STNetworkGuards;

/**
 * Version handshake: a dedicated server asks each joining client for its STExtras version and
 * disconnects a client that reports another version, or none within {@code versionCheckTimeOut}.
 * Integrated servers skip it, since their client is the same game.
 */
public final class VersionControl {

    /** Server asks; carries the server's version for the log on the client side. */
    public record VersionRequest(String version) implements CustomPacketPayload {
        public static final Type<VersionRequest> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("stextras", "version_request"));
        public static final StreamCodec<FriendlyByteBuf, VersionRequest> STREAM_CODEC = StreamCodec.of(
                (buf, p) -> buf.writeUtf(p.version()),
                buf -> new VersionRequest(buf.readUtf())
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Client answers with its own version. */
    public record VersionReply(String version) implements CustomPacketPayload {
        public static final Type<VersionReply> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("stextras", "version_reply"));
        public static final StreamCodec<FriendlyByteBuf, VersionReply> STREAM_CODEC = StreamCodec.of(
                (buf, p) -> buf.writeUtf(p.version()),
                buf -> new VersionReply(buf.readUtf())
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Players asked but not answered yet, with the time (ms) they are disconnected at. */
    private static final Map<UUID, Long> PENDING = new ConcurrentHashMap<>();

    private VersionControl() {
    }

    /**
     * Both sides: the request type, the server's reply receiver and the join, quit and tick hooks.
     */
    public static void registerCommon() {
        STNetworkCompat.registerS2CType(VersionRequest.TYPE, VersionRequest.STREAM_CODEC);
        NetworkManager.registerReceiver(NetworkManager.c2s(), VersionReply.TYPE, VersionReply.STREAM_CODEC, (payload, context) -> {
            if (context.getPlayer() instanceof ServerPlayer player) {
                context.queue(() -> onReply(player, payload.version()));
            }
        });
        PlayerEvent.PLAYER_JOIN.register(VersionControl::onJoin);
        PlayerEvent.PLAYER_QUIT.register(player -> PENDING.remove(player.getUUID()));
        TickEvent.SERVER_POST.register(VersionControl::checkTimeouts);
    }

    /** Client: answer every request with this client's version. */
    public static void registerClient() {
        NetworkManager.registerReceiver(NetworkManager.s2c(), VersionRequest.TYPE, VersionRequest.STREAM_CODEC, (payload, context) ->
                context.queue(() -> NetworkManager.sendToServer(new VersionReply(modVersion()))));
    }

    /** The STExtras version from the mod's metadata, as the loader reads it. */
    public static String modVersion() {
        return Platform.getMod("stextras").getVersion();
    }

    /** Read on every use, so a config change applies to the next join. */
    private static STGeneralConfig config() {
        return ConfigRegistry.getConfig(STGeneralConfig.class);
    }

    private static boolean isChecking(MinecraftServer server) {
        STGeneralConfig config = config();
        return server != null && server.isDedicatedServer() && config != null && config.versionControl;
    }

    private static void onJoin(ServerPlayer player) {
        if (!isChecking(player.server)) return;
        PENDING.put(player.getUUID(), System.currentTimeMillis() + Math.max(0L, config().versionCheckTimeOut));
        if (STNetworkGuards.canSendTo(player)) {
            NetworkManager.sendToPlayer(player, new VersionRequest(modVersion()));
        }
    }

    private static void onReply(ServerPlayer player, String clientVersion) {
        // A reply nobody asked for (integrated server, check off or already answered) changes nothing.
        if (PENDING.remove(player.getUUID()) == null) return;
        String serverVersion = modVersion();
        if (!serverVersion.equals(clientVersion)) {
            Stextras.LOGGER.warn("Disconnecting {}: STExtras version {} does not match server version {}",
                    STNetworkGuards.playerName(player), clientVersion, serverVersion);
            player.connection.disconnect(Component.literal(
                    "STExtras version mismatch: server has " + serverVersion + ", you have " + clientVersion + "."));
        }
    }

    private static void checkTimeouts(MinecraftServer server) {
        if (PENDING.isEmpty()) return;
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<UUID, Long>> it = PENDING.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Long> entry = it.next();
            if (entry.getValue() > now) continue;
            it.remove();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player != null) {
                Stextras.LOGGER.warn("Disconnecting {}: no STExtras version reply within {} ms",
                        STNetworkGuards.playerName(player), config().versionCheckTimeOut);
                player.connection.disconnect(Component.literal(
                        "STExtras version check timed out: install STExtras " + modVersion() + "."));
            }
        }
    }
}
