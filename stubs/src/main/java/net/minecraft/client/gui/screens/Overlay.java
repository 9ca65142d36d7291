/* Stand-in for Minecraft's Overlay (host, not the real game): something drawn over everything, in place of the screen. */
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Renderable;

public abstract class Overlay implements Renderable {
}
