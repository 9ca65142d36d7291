/* Stand-in for Minecraft's ClientboundSetSubtitleTextPacket (host, not the real game): the subtitle text shown to a player. */
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetSubtitleTextPacket(Component text) implements Packet<Object> {
}
