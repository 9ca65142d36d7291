/* Stand-in for Blaze3D's MeshData (host, not the real game): the finished vertices of one draw. */
package com.mojang.blaze3d.vertex;

public record MeshData(VertexFormat.Mode mode, VertexFormat format, float[] vertices, int vertexCount) implements AutoCloseable {
    @Override
    public void close() {
    }
}
