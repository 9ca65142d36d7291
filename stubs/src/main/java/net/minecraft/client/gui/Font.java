/* Stand-in for Minecraft's Font (host, not the real game): no glyphs; a fixed width per character (narrow, medium, wide), 9-pixel lines, word wrapping. */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public final int lineHeight = 9;

    /** The width of one character: narrow (2), medium (4) or normal (6); formatting codes are skipped. */
    public int width(char c) {
        // Widths come from this fixed table; the real Font measures each glyph of its loaded font,
        // so pixel layouts differ.
        if (".,:;'!|i`".indexOf(c) >= 0) {
            return 2;
        }
        if ("lI[]t ()\"*{}<>".indexOf(c) >= 0) {
            return 4;
        }
        return 6;
    }

    public int width(String text) {
        if (text == null) {
            return 0;
        }
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) {
                i++;
            } else if (c != '\n') {
                w += width(c);
            }
        }
        return w;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    /** The longest start of the text that fits in the width. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            w += width(text.charAt(i));
            if (w > maxWidth) {
                return text.substring(0, i);
            }
        }
        return text;
    }

    /** Wraps the text into lines no wider than the width, breaking at spaces where it can and at line breaks. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String line : wrap(text.getString(), Math.max(1, maxWidth))) {
            lines.add(FormattedCharSequence.of(line));
        }
        return lines;
    }

    public List<String> wrap(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        for (String para : text.split("\n", -1)) {
            String rest = para;
            while (width(rest) > maxWidth) {
                String fit = plainSubstrByWidth(rest, maxWidth);
                int cut = fit.lastIndexOf(' ');
                if (cut <= 0) {
                    cut = Math.max(1, fit.length());
                }
                lines.add(rest.substring(0, cut));
                rest = rest.substring(cut).stripLeading();
            }
            lines.add(rest);
        }
        return lines;
    }
}
