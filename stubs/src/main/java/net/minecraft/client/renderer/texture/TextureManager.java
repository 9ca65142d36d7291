/* Stand-in for Minecraft's TextureManager (host, not the real game): textures by id; registering loads them through the resource manager, a failed load leaves the missing texture in place. */
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class TextureManager implements AutoCloseable {
    public static final ResourceLocation MISSING = ResourceLocation.withDefaultNamespace("missingno");
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();
    private final ResourceManager resourceManager;
    private final AbstractTexture missing = new DynamicTexture(1, 1, false);

    public TextureManager(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
        byPath.put(MISSING, missing);
    }

    public void register(ResourceLocation path, AbstractTexture texture) {
        AbstractTexture loaded = load(path, texture);
        AbstractTexture old = byPath.put(path, loaded);
        if (old != null && old != loaded && old != missing) {
            old.close();
        }
    }

    private AbstractTexture load(ResourceLocation path, AbstractTexture texture) {
        try {
            texture.load(resourceManager);
            return texture;
        } catch (IOException e) {
            if (path != MISSING) {
                System.err.println("Failed to load texture: " + path + " (" + e.getMessage() + ")");
            }
            return missing;
        }
    }

    /** Whether a texture is registered under this id (the missing texture counts as not loaded). */
    public boolean isLoaded(ResourceLocation path) {
        AbstractTexture texture = byPath.get(path);
        return texture != null && texture != missing;
    }

    public void release(ResourceLocation path) {
        AbstractTexture texture = byPath.remove(path);
        if (texture != null && texture != missing) {
            texture.close();
        }
    }

    @Override
    public void close() {
        byPath.values().forEach(AbstractTexture::close);
        byPath.clear();
    }
}
