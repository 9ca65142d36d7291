/* Stand-in for Blaze3D's VertexFormat (host, not the real game): a named format and the draw modes. */
package com.mojang.blaze3d.vertex;

public final class VertexFormat {
    private final String name;

    public VertexFormat(String name) {
        this.name = name;
    }

    public enum Mode { LINES, TRIANGLES, QUADS }

    @Override
    public String toString() {
        return name;
    }
}
