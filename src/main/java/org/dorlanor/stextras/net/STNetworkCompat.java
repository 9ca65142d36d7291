/*
 * Registers a server-to-client payload codec in a way that depends on the running environment. On
 * a client environment, the codec is put directly into Architectury's NetworkAggregator.S2C_CODECS
 * map, keyed by the payload id. In any other environment, it goes through
 * NetworkManager.registerS2CPayloadType.
 */
package org.dorlanor.stextras.net;

import dev.architectury.impl.NetworkAggregator;
import dev.architectury.networking.NetworkManager;
import dev.architectury.platform.Platform;
import dev.architectury.utils.Env;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class STNetworkCompat {
    public static <T extends CustomPacketPayload> void registerS2CType(
            CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec
    ) {
        if (Platform.getEnvironment() == Env.CLIENT) {
            NetworkAggregator.S2C_CODECS.put(type.id(), castCodec(codec));
            return;
        }
        NetworkManager.registerS2CPayloadType(type, codec);
    }

    /**
     * Unchecked cast so the codec fits the map's StreamCodec<ByteBuf, ?> value type. The buffer
     * type is not checked at runtime.
     */
    @SuppressWarnings("unchecked")
    private static StreamCodec<ByteBuf, ?> castCodec(StreamCodec<?, ?> codec) {
        return (StreamCodec<ByteBuf, ?>) codec;
    }

    private STNetworkCompat() {}
}
