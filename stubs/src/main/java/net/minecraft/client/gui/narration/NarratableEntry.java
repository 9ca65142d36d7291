/* Stand-in for Minecraft's NarratableEntry (host, not the real game): an element the narrator may read; no narrator here. */
package net.minecraft.client.gui.narration;

/**
 * Empty here; the real interface declares narration priority and update methods.
 */
public interface NarratableEntry {
}
