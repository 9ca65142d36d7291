/* Stand-in for Minecraft's AbstractTexture (host, not the real game): a texture with an id; loading is up to subclasses. */
package net.minecraft.client.renderer.texture;

import java.io.IOException;

import net.minecraft.server.packs.resources.ResourceManager;

public abstract class AbstractTexture implements AutoCloseable {
    private static int nextId = 1;
    protected int id = -1;

    public int getId() {
        if (id == -1) {
            id = nextId++;
        }
        return id;
    }

    public void releaseId() {
        id = -1;
    }

    public void load(ResourceManager resourceManager) throws IOException {
    }

    @Override
    public void close() {
    }
}
