/* Stand-in for Blaze3D's GlStateManager (host, not the real game): no OpenGL; only the clear colour is kept. */
package com.mojang.blaze3d.platform;

public final class GlStateManager {
    public static final float[] CLEAR_COLOR = new float[4];

    public enum SourceFactor { ONE, ZERO, SRC_ALPHA, ONE_MINUS_SRC_ALPHA }

    public enum DestFactor { ONE, ZERO, SRC_ALPHA, ONE_MINUS_SRC_ALPHA }

    public static void _clearColor(float r, float g, float b, float a) {
        CLEAR_COLOR[0] = r;
        CLEAR_COLOR[1] = g;
        CLEAR_COLOR[2] = b;
        CLEAR_COLOR[3] = a;
    }

    /**
     * Clears nothing in this stub; the real call clears the selected GL buffers.
     */
    public static void _clear(int mask, boolean checkError) {
    }
}
