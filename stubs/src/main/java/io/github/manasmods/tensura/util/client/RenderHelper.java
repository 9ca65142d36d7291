/* Stand-in for Tensura's RenderHelper (host, not the real mod): text drawing helpers (tooltips on hover, shortening, scaling to an
   area, scrolled line ranges), hit tests and short number formats. */
package io.github.manasmods.tensura.util.client;

import java.awt.Color;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class RenderHelper {
    private static final String[] SUFFIXES = {"", "K", "M", "B", "T", "Q"};

    /** Whether the mouse is in [x1, x2) x [y1, y2). */
    public static boolean mouseOver(double mouseX, double mouseY, int x1, int x2, int y1, int y2) {
        return mouseX >= x1 && mouseX < x2 && mouseY >= y1 && mouseY < y2;
    }

    /** 950 -> "950", 1500 -> "1.5K", 2000000 -> "2M". */
    public static String getShortenedNumber(double number) {
        double value = Math.abs(number);
        int tier = 0;
        while (value >= 1000.0D && tier < SUFFIXES.length - 1) {
            value /= 1000.0D;
            tier++;
        }
        String sign = number < 0 ? "-" : "";
        if (tier == 0) {
            return sign + Math.round(value);
        }
        double rounded = Math.floor(value * 10.0D) / 10.0D;
        String digits = rounded == Math.floor(rounded) ? String.valueOf((long) rounded) : String.valueOf(rounded);
        return sign + digits + SUFFIXES[tier];
    }

    public static void drawTextWithTooltip(GuiGraphics graphics, Font font, String text, int x, int y, int color,
                                           int mouseX, int mouseY, Component tooltip, Screen screen) {
        graphics.drawString(font, text, x, y, color, false);
        if (mouseOver(mouseX, mouseY, x, x + font.width(text), y, y + font.lineHeight)) {
            screen.setTooltipForNextRenderPass(tooltip);
        }
    }

    public static void drawCenteredText(GuiGraphics graphics, Font font, Component text, int x, int y, int color, boolean shadow) {
        graphics.drawString(font, text, x - font.width(text) / 2, y, color, shadow);
    }

    /** Draws the text cut with "..." to the width; hovering the area shows the tooltip. */
    public static void drawShortenedTextWithTooltip(GuiGraphics graphics, Font font, Component text, Component tooltip, int x, int y,
                                                    int offsetX, int offsetY, int maxWidth, int height, int mouseX, int mouseY,
                                                    int color, boolean shadow, Screen screen) {
        String shown = text.getString();
        int room = maxWidth - offsetX;
        if (font.width(shown) > room) {
            shown = font.plainSubstrByWidth(shown, room - font.width("...")) + "...";
        }
        graphics.drawString(font, shown, x + offsetX, y + offsetY, color, shadow);
        if (mouseOver(mouseX, mouseY, x, x + maxWidth, y, y + height)) {
            screen.setTooltipForNextRenderPass(tooltip);
        }
    }

    /** Scales the text down (not below minScale) to fit the width, wraps what still does not fit, and drops lines below the area. */
    public static void drawScaledTextInArea(GuiGraphics graphics, Font font, Component text, float x, float y, float width,
                                            float height, Color color, float minScale) {
        float scale = Math.max(minScale, Math.min(1.0F, width / Math.max(1, font.width(text))));
        List<FormattedCharSequence> lines = font.split(text, (int) (width / scale));
        int maxLines = Math.max(1, (int) (height / (font.lineHeight * scale)));
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0.0F);
        graphics.pose().scale(scale, scale, 1.0F);
        for (int i = 0; i < Math.min(maxLines, lines.size()); i++) {
            graphics.drawString(font, lines.get(i), 0, i * font.lineHeight, color.getRGB(), false);
        }
        graphics.pose().popPose();
    }

    /** Draws lines [start, end) from the top of the area, over a highlight when asked. */
    public static void drawScrollableTextInAreaSetHighlight(GuiGraphics graphics, Font font, List<FormattedCharSequence> lines, int x,
                                                            int y, int width, int height, int lineSpacing, int start, int end,
                                                            boolean highlight, int color, int highlightColor) {
        if (highlight) {
            graphics.fill(x, y, x + width, y + height, 0x80000000 | highlightColor & 0xFFFFFF);
        }
        int lineY = y;
        for (int i = Math.max(0, start); i < Math.min(end, lines.size()); i++) {
            graphics.drawString(font, lines.get(i), x + 2, lineY, color, false);
            lineY += font.lineHeight + lineSpacing;
        }
    }

    private RenderHelper() {
    }
}
