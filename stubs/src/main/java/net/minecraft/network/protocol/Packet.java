/* Stand-in for Minecraft's Packet (host, not the real game): a vanilla packet a connection sends. */
package net.minecraft.network.protocol;

/**
 * Empty here; Minecraft's Packet declares handle and type and bounds T to a packet listener.
 */
public interface Packet<T> {
}
