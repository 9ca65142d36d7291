/*
 * A SimpleTexture that reads its image straight from the resource manager and always applies
 * blur-and-clamp metadata, not any metadata that comes with the image. A missing resource or a
 * read failure becomes an error TextureImage instead of an exception.
 */
package org.dorlanor.stextras.client.loadingScreen.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.client.renderer.texture.SimpleTexture;
import net.minecraft.client.resources.metadata.texture.TextureMetadataSection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.jetbrains.annotations.NotNull;

public class FileBasedTexture extends SimpleTexture {
    public FileBasedTexture(ResourceLocation location) {
        super(location);
    }

    @Override
    protected @NotNull TextureImage getTextureImage(@NotNull ResourceManager resourceManager) {
        try {
            Resource res = resourceManager.getResource(location)
                    .orElseThrow(() -> new IOException("Missing texture resource: " + location));
            try (InputStream is = res.open()) {
                return new TextureImage(new TextureMetadataSection(true, true),
                        NativeImage.read(is));
            }
        } catch (IOException e) {
            // The exception is stored in the returned TextureImage, so the failure shows up when
            // the image is requested rather than here.
            return new TextureImage(e);
        }
    }
}
