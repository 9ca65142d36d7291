/* Stand-in for Minecraft's GuiGraphics (host, not the real game): draws no pixels, but records every text and tooltip it is asked
   to draw (plain strings, in order) and every texture it blits, so the screen can be read. */
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    /** Every text drawn, tooltips included, as plain strings in drawing order. */
    public final List<String> texts = new ArrayList<>();
    /** The tooltips drawn, each as one string (lines joined by line breaks). */
    public final List<String> tooltips = new ArrayList<>();
    /** Every texture blitted, in order. */
    public final List<ResourceLocation> textures = new ArrayList<>();
    private final PoseStack pose = new PoseStack();
    private final int width;
    private final int height;

    public GuiGraphics(Minecraft minecraft) {
        this(minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
    }

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public PoseStack pose() {
        return pose;
    }

    /** Whether any recorded text contains the given piece. */
    public boolean hasText(String piece) {
        return texts.stream().anyMatch(t -> t.contains(piece));
    }

    /**
     * Only the string is kept: the y position, colour, shadow flag and pose are ignored, and
     * nothing is drawn, unlike Minecraft, which renders the glyphs at that place.
     */
    private int text(Font font, String text, int x) {
        if (text == null) {
            return 0;
        }
        texts.add(text);
        return x + font.width(text);
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return text(font, text, x);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        return text(font, text, x);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return text(font, text.getString(), x);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return text(font, text.getString(), x);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        return text(font, text.getString(), x);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return text(font, text.getString(), x);
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        tooltip(text.getString());
    }

    public void renderTooltip(Font font, List<FormattedCharSequence> lines, int mouseX, int mouseY) {
        tooltip(String.join("\n", lines.stream().map(FormattedCharSequence::getString).toList()));
    }

    private void tooltip(String text) {
        if (!text.isEmpty()) {
            tooltips.add(text);
            texts.add(text);
        }
    }

    /**
     * Both fills do nothing here and leave no record, unlike Minecraft, which paints the rectangle
     * in the colour.
     */
    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    public void fill(RenderType type, int minX, int minY, int maxX, int maxY, int color) {
    }

    /**
     * No item is drawn or recorded, unlike Minecraft, which renders the stack's icon.
     */
    public void renderItem(ItemStack stack, int x, int y) {
    }

    public void blit(ResourceLocation texture, int x, int y, int uOffset, int vOffset, int width, int height) {
        textures.add(texture);
    }

    public void blit(ResourceLocation texture, int x, int y, float uOffset, float vOffset, int width, int height,
                     int textureWidth, int textureHeight) {
        textures.add(texture);
    }

    public void blit(ResourceLocation texture, int x, int y, int blitOffset, float uOffset, float vOffset, int width,
                     int height, int textureWidth, int textureHeight) {
        textures.add(texture);
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float uOffset, float vOffset,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        textures.add(texture);
    }
}
