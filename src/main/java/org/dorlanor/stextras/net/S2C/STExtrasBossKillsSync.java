/*
 * Carries one boss-kill count from server to client. The server calls sendTo, which checks
 * STNetworkGuards and then sends the record. The client receiver set up by registerClient queues
 * the value into STExtarsStorage.Client. registerCommon must register the payload type with its
 * codec so both sides can encode and decode it.
 */
package org.dorlanor.stextras.net.S2C;

import dev.architectury.networking.NetworkManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.Stextras;
import org.dorlanor.stextras.net.STNetworkCompat;
import org.dorlanor.stextras.net.STNetworkGuards;
import org.dorlanor.stextras.storage.STExtarsStorage;

/**
 * Syncs the player's tracked boss kill count to the client.
 */
public record STExtrasBossKillsSync(int kills) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<STExtrasBossKillsSync> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("stextras", "boss_kills_sync"));

    /**
     * The count is written as a VarInt, so small non-negative counts take one or two bytes while
     * negative values take five.
     */
    public static final StreamCodec<FriendlyByteBuf, STExtrasBossKillsSync> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeVarInt(p.kills()),
            (buf) -> new STExtrasBossKillsSync(buf.readVarInt())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void registerCommon() {
        STNetworkCompat.registerS2CType(TYPE, STREAM_CODEC);
    }

    public static void registerClient() {
        NetworkManager.registerReceiver(NetworkManager.s2c(), TYPE, STREAM_CODEC, (payload, context) -> {
            // Queued so the storage write runs on the client game thread instead of the network
            // thread.
            context.queue(() -> STExtarsStorage.Client.setBossKills(payload.kills()));
        });
    }

    public static void sendTo(ServerPlayer player, int kills) {
        // When the guard fails, the packet is dropped with a warning and nothing retries it.
        if (!STNetworkGuards.canSendTo(player)) {
            Stextras.LOGGER.warn("[NETWORK_GUARD] Skipped STExtrasBossKillsSync payload because player cannot receive packets | player={}", STNetworkGuards.playerName(player));
            return;
        }
        NetworkManager.sendToPlayer(player, new STExtrasBossKillsSync(kills));
    }
}
