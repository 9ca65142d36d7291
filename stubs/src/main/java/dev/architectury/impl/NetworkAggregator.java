/* Small replacement for Architectury's NetworkAggregator (library internals): S2C codecs known on the client, by payload id. */
package dev.architectury.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

public final class NetworkAggregator {
    public static final Map<ResourceLocation, StreamCodec<ByteBuf, ?>> S2C_CODECS = new ConcurrentHashMap<>();
}
