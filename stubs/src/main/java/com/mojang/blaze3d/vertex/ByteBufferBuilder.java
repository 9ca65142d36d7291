/* Stand-in for Blaze3D's ByteBufferBuilder (host, not the real game): only a capacity, no native memory. */
package com.mojang.blaze3d.vertex;

public final class ByteBufferBuilder implements AutoCloseable {
    private final int capacity;

    public ByteBufferBuilder(int capacity) {
        this.capacity = capacity;
    }

    public int capacity() {
        return capacity;
    }

    /**
     * Frees nothing; the real one releases its native memory.
     */
    @Override
    public void close() {
    }
}
