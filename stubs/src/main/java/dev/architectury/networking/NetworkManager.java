/* Small replacement for Architectury's NetworkManager (library): payload channels between the client and the
   integrated server in one JVM. Every send encodes the payload with its StreamCodec into a netty buffer, and
   the other side decodes it and calls its receiver (C2S: the sender's ServerPlayer, as a server task; S2C: the
   local player). */
package dev.architectury.networking;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import dev.architectury.impl.NetworkAggregator;
import dev.architectury.utils.Env;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NetworkManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("architectury/network");
    private static final Map<ResourceLocation, Channel<?>> C2S_RECEIVERS = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, Channel<?>> S2C_RECEIVERS = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, StreamCodec<? super RegistryFriendlyByteBuf, ?>> S2C_TYPES = new ConcurrentHashMap<>();

    private NetworkManager() {
    }

    public enum Side {
        S2C,
        C2S
    }

    public static Side s2c() {
        return Side.S2C;
    }

    public static Side c2s() {
        return Side.C2S;
    }

    @FunctionalInterface
    public interface NetworkReceiver<T> {
        void receive(T value, PacketContext context);
    }

    public interface PacketContext {
        Player getPlayer();

        void queue(Runnable runnable);

        Env getEnvironment();
    }

    private record Channel<T>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, NetworkReceiver<T> receiver) {
    }

    private record Context(Player getPlayer, Env getEnvironment) implements PacketContext {
        /** One game thread here, so queued work runs at once. */
        @Override
        public void queue(Runnable runnable) {
            runnable.run();
        }
    }

    public static <T extends CustomPacketPayload> void registerReceiver(Side side, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, NetworkReceiver<T> receiver) {
        (side == Side.C2S ? C2S_RECEIVERS : S2C_RECEIVERS).put(type.id(), new Channel<>(codec, receiver));
    }

    /** Server side of an S2C payload whose receiver lives only on clients. */
    public static <T extends CustomPacketPayload> void registerS2CPayloadType(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        S2C_TYPES.put(type.id(), codec);
    }

    /** Sent by the local player to the integrated server, where it arrives as that player's ServerPlayer. */
    public static void sendToServer(CustomPacketPayload payload) {
        ResourceLocation id = payload.type().id();
        Channel<?> channel = C2S_RECEIVERS.get(id);
        if (channel == null) throw new IllegalStateException("Unknown C2S payload type " + id);
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer local = minecraft.player;
        MinecraftServer server = minecraft.getSingleplayerServer();
        if (local == null || server == null) {
            LOGGER.warn("Dropped C2S payload {}: not connected to a server", id);
            return;
        }
        ServerPlayer sender = server.getPlayerList().getPlayer(local.getUUID());
        if (sender == null) {
            LOGGER.warn("Dropped C2S payload {}: the server has no player {}", id, local.getUUID());
            return;
        }
        ByteBuf wire = encode(channel.codec(), payload);
        server.runAsTask(() -> deliver(channel, wire, new Context(sender, Env.SERVER), id));
    }

    /** Sent to the client owning that player: the one local client when it is logged in as that player (or not yet). */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        ResourceLocation id = payload.type().id();
        Channel<?> channel = S2C_RECEIVERS.get(id);
        StreamCodec<?, ?> codec = S2C_TYPES.get(id);
        if (codec == null) codec = NetworkAggregator.S2C_CODECS.get(id);
        if (codec == null && channel != null) codec = channel.codec();
        if (codec == null) throw new IllegalStateException("Unknown S2C payload type " + id);
        ByteBuf wire = encode(codec, payload);
        LocalPlayer local = Minecraft.getInstance().player;
        // A payload for any other player is dropped silently, where Architectury would send it
        // over that player's connection.
        if (local != null && !local.getUUID().equals(player.getUUID())) return;
        if (channel == null) {
            LOGGER.debug("Client has no receiver for S2C payload {}", id);
            return;
        }
        // The receiver runs at once on the sending thread, not later on the client thread as with
        // a real connection.
        deliver(channel, wire, new Context(local, Env.CLIENT), id);
    }

    @SuppressWarnings("unchecked")
    private static ByteBuf encode(StreamCodec<?, ?> codec, CustomPacketPayload payload) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        ((StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) codec).encode(buf, payload);
        return buf;
    }

    /** Like a connection's packet handler: a payload that fails to decode or handle is logged, not thrown at the sender. */
    @SuppressWarnings("unchecked")
    private static void deliver(Channel<?> channel, ByteBuf wire, PacketContext context, ResourceLocation id) {
        Channel<Object> ch = (Channel<Object>) channel;
        try {
            RegistryFriendlyByteBuf in = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(wire));
            Object value = ch.codec().decode(in);
            if (in.isReadable()) {
                throw new IllegalStateException("Payload " + id + " was larger than expected, found " + in.readableBytes() + " bytes extra");
            }
            ch.receiver().receive(value, context);
        } catch (RuntimeException e) {
            LOGGER.error("Error handling payload {} on the {} side", id, context.getEnvironment(), e);
        }
    }
}
