/* Stand-in for Minecraft's SimpleTexture (host, not the real game): a texture read from a resource (a PNG under assets/), kept as an image. */
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.client.resources.metadata.texture.TextureMetadataSection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class SimpleTexture extends AbstractTexture {
    protected final ResourceLocation location;
    private NativeImage image;

    public SimpleTexture(ResourceLocation location) {
        this.location = location;
    }

    @Override
    public void load(ResourceManager resourceManager) throws IOException {
        TextureImage loaded = getTextureImage(resourceManager);
        NativeImage next = loaded.getImage();
        if (image != null) {
            image.close();
        }
        image = next;
    }

    protected TextureImage getTextureImage(ResourceManager resourceManager) {
        return TextureImage.load(resourceManager, location);
    }

    @Override
    public void close() {
        if (image != null) {
            image.close();
            image = null;
        }
        releaseId();
    }

    public static class TextureImage implements AutoCloseable {
        private final TextureMetadataSection metadata;
        private final NativeImage image;
        private final IOException exception;

        public TextureImage(IOException exception) {
            this.exception = exception;
            this.metadata = null;
            this.image = null;
        }

        public TextureImage(TextureMetadataSection metadata, NativeImage image) {
            this.exception = null;
            this.metadata = metadata;
            this.image = image;
        }

        public static TextureImage load(ResourceManager resourceManager, ResourceLocation location) {
            try {
                Resource resource = resourceManager.getResource(location)
                        .orElseThrow(() -> new IOException("Missing resource " + location));
                try (InputStream in = resource.open()) {
                    return new TextureImage(null, NativeImage.read(in));
                }
            } catch (IOException e) {
                return new TextureImage(e);
            }
        }

        public NativeImage getImage() throws IOException {
            if (exception != null) {
                throw exception;
            }
            return image;
        }

        @Override
        public void close() {
            if (image != null) {
                image.close();
            }
        }
    }
}
