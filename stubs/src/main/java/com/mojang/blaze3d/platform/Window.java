/* Stand-in for Blaze3D's Window (host, not the real game): no real window; a size, a GUI scale and the shift key state. */
package com.mojang.blaze3d.platform;

public final class Window {
    private int width;
    private int height;
    private double guiScale;
    /** Whether a shift key is held; read by Screen.hasShiftDown(). */
    public boolean shiftDown;

    /**
     * Opens nothing, unlike the real Window, which creates a GLFW window.
     */
    public Window(int width, int height, double guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil(width / guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(height / guiScale);
    }
}
