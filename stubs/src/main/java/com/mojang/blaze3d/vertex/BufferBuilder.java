/* Stand-in for Blaze3D's BufferBuilder (host, not the real game): collects positions and colours (7 floats a vertex) in memory. */
package com.mojang.blaze3d.vertex;

import java.util.Arrays;

public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private float[] data = new float[7 * 16];
    private int count;

    /**
     * The buffer argument is ignored here; vertices go into a growing float array, unlike Blaze3D,
     * which writes them into that buffer's memory.
     */
    public BufferBuilder(ByteBufferBuilder buffer, VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        if ((count + 1) * 7 > data.length) {
            data = Arrays.copyOf(data, data.length * 2);
        }
        int i = count++ * 7;
        data[i] = x;
        data[i + 1] = y;
        data[i + 2] = z;
        data[i + 3] = data[i + 4] = data[i + 5] = data[i + 6] = 1.0F;
        return this;
    }

    @Override
    public VertexConsumer setColor(float r, float g, float b, float a) {
        if (count == 0) {
            throw new IllegalStateException("Not building a vertex");
        }
        int i = (count - 1) * 7;
        data[i + 3] = r;
        data[i + 4] = g;
        data[i + 5] = b;
        data[i + 6] = a;
        return this;
    }

    public MeshData build() {
        return count == 0 ? null : new MeshData(mode, format, Arrays.copyOf(data, count * 7), count);
    }

    public MeshData buildOrThrow() {
        MeshData mesh = build();
        if (mesh == null) {
            throw new IllegalStateException("BufferBuilder was empty");
        }
        return mesh;
    }
}
