/* Stand-in for Minecraft's SoundInstance (host, not the real game): what a played sound is. */
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
}
