/* Stand-in for Minecraft's ClientboundSetTitleTextPacket (host, not the real game): the title text shown to a player. */
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetTitleTextPacket(Component text) implements Packet<Object> {
}
