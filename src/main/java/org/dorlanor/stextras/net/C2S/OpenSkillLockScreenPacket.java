/*
 * Answers a client request to open the skill lock screen by resyncing that player's storage from
 * the server. The payload carries no data. sendToServer sends it, and the receiver from
 * registerServer runs the sync on the server thread through context.queue.
 */
package org.dorlanor.stextras.net.C2S;

import dev.architectury.networking.NetworkManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.net.S2C.STExtrasPlayerStorageSync;

public record OpenSkillLockScreenPacket() implements CustomPacketPayload {

    public static final Type<OpenSkillLockScreenPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("stextras", "open_skill_lock_screen"));

    /**
     * Empty codec: nothing is written, and each decode yields a new empty packet.
     */
    public static final StreamCodec<FriendlyByteBuf, OpenSkillLockScreenPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> {},
                    buf -> new OpenSkillLockScreenPacket()
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void registerCommon() {}

    public static void registerServer() {
        NetworkManager.registerReceiver(
                NetworkManager.c2s(),
                TYPE,
                STREAM_CODEC,
                (payload, context) -> {
                    // Ignores the packet unless its sender resolves to a ServerPlayer.
                    if (!(context.getPlayer() instanceof ServerPlayer player)) {
                        return;
                    }
                    // Queued so the storage is read on the server thread instead of the network
                    // thread.
                    context.queue(() -> STExtrasPlayerStorageSync.sync(player));
                }
        );
    }

    public static void sendToServer() {
        NetworkManager.sendToServer(new OpenSkillLockScreenPacket());
    }
}
