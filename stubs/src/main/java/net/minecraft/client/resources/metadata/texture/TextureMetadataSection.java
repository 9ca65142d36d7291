/* Stand-in for Minecraft's TextureMetadataSection (host, not the real game): the blur and clamp flags of a texture. */
package net.minecraft.client.resources.metadata.texture;

public class TextureMetadataSection {
    private final boolean blur;
    private final boolean clamp;

    public TextureMetadataSection(boolean blur, boolean clamp) {
        this.blur = blur;
        this.clamp = clamp;
    }
}
