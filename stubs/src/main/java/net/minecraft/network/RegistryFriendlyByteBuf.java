/* Stand-in for Minecraft's RegistryFriendlyByteBuf (host, not the real game): the buffer play-phase payloads are written to. */
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    /**
     * Takes no registry access; Minecraft's constructor requires one.
     */
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
