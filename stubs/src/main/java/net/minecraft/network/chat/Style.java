/* Stand-in for Minecraft's Style (host, not the real game): immutable colour, format flags and click/hover events of chat text. */
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.StringJoiner;
import net.minecraft.ChatFormatting;

/**
 * Holds only colour, five format flags and the click and hover events; the game's Style also
 * carries insertion text and a font, which here can be neither set nor compared.
 */
public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null, null, null, null, null);

    private final TextColor color;
    private final Boolean bold;
    private final Boolean italic;
    private final Boolean underlined;
    private final Boolean strikethrough;
    private final Boolean obfuscated;
    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;

    private Style(TextColor color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough,
            Boolean obfuscated, ClickEvent clickEvent, HoverEvent hoverEvent) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    public TextColor getColor() {
        return color;
    }

    public ClickEvent getClickEvent() {
        return clickEvent;
    }

    public boolean isEmpty() {
        return equals(EMPTY);
    }

    public Style withColor(TextColor c) {
        return new Style(c, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    public Style withColor(ChatFormatting formatting) {
        return withColor(formatting == null ? null : TextColor.fromLegacyFormat(formatting));
    }

    public Style withColor(int rgb) {
        return withColor(TextColor.fromRgb(rgb));
    }

    public Style withBold(Boolean b) {
        return new Style(color, b, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    public Style withItalic(Boolean b) {
        return new Style(color, bold, b, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    public Style withUnderlined(Boolean b) {
        return new Style(color, bold, italic, b, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    public Style withClickEvent(ClickEvent e) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, e, hoverEvent);
    }

    public Style withHoverEvent(HoverEvent e) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, e);
    }

    /** A colour replaces the colour, a format code sets its flag, RESET clears everything. */
    public Style applyFormat(ChatFormatting f) {
        return switch (f) {
            case RESET -> EMPTY;
            case BOLD -> withBold(true);
            case ITALIC -> withItalic(true);
            case UNDERLINE -> withUnderlined(true);
            case STRIKETHROUGH -> new Style(color, bold, italic, underlined, true, obfuscated, clickEvent, hoverEvent);
            case OBFUSCATED -> new Style(color, bold, italic, underlined, strikethrough, true, clickEvent, hoverEvent);
            default -> withColor(f);
        };
    }

    public Style applyFormats(ChatFormatting... formats) {
        Style s = this;
        for (ChatFormatting f : formats) s = s.applyFormat(f);
        return s;
    }

    /** This style's set values, with {@code parent}'s where this one has none. */
    public Style applyTo(Style parent) {
        if (this == EMPTY) return parent;
        return new Style(or(color, parent.color), or(bold, parent.bold), or(italic, parent.italic),
                or(underlined, parent.underlined), or(strikethrough, parent.strikethrough),
                or(obfuscated, parent.obfuscated), or(clickEvent, parent.clickEvent), or(hoverEvent, parent.hoverEvent));
    }

    private static <T> T or(T a, T b) {
        return a != null ? a : b;
    }

    private Object[] values() {
        return new Object[] {color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent};
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && Arrays.equals(s.values(), values());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values());
    }

    @Override
    public String toString() {
        String[] names = {"color", "bold", "italic", "underlined", "strikethrough", "obfuscated", "clickEvent", "hoverEvent"};
        Object[] v = values();
        StringJoiner j = new StringJoiner(",", "{", "}");
        for (int i = 0; i < v.length; i++) if (v[i] != null) j.add(names[i] + "=" + v[i]);
        return j.toString();
    }
}
