/* Stand-in for Blaze3D's BufferUploader (host, not the real game): no GPU; counts the meshes drawn. */
package com.mojang.blaze3d.vertex;

public final class BufferUploader {
    public static int drawCount;
    public static MeshData lastDrawn;

    /**
     * Draws nothing; it only counts the mesh, keeps it and closes it.
     */
    public static void drawWithShader(MeshData mesh) {
        drawCount++;
        lastDrawn = mesh;
        mesh.close();
    }

    private BufferUploader() {
    }
}
