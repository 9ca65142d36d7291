package org.dorlanor.stextras.utils;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

/**
 * Text helpers shared by commands, messages and screens.
 */
public final class TextUtil {

    /** Small capital forms of a to z; x has none and stays as it is. */
    private static final String SMALL_CAPS = "\u1d00\u0299\u1d04\u1d05\u1d07\ua730\u0262\u029c\u026a\u1d0a\u1d0b\u029f\u1d0d\u0274\u1d0f\u1d18\u01eb\u0280\ua731\u1d1b\u1d1c\u1d20\u1d21x\u028f\u1d22";

    private TextUtil() {
    }

    /**
     * Lower-case latin letters become small capitals; capitals, digits and other characters stay.
     * The character after a section sign (\u00a7) is a formatting code and is kept as well.
     */
    public static String toSmallCaps(String text) {
        if (text == null) return null;
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) {
                out.append(c).append(text.charAt(++i));
            } else if (c >= 'a' && c <= 'z') {
                out.append(SMALL_CAPS.charAt(c - 'a'));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Display name of an id: the last path segment with underscores as spaces and each word
     * capitalised, e.g. {@code stextras:divine_fox} gives "Divine Fox".
     */
    public static String formatedResourceName(ResourceLocation id) {
        String path = id.getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        StringBuilder out = new StringBuilder(name.length());
        for (String word : name.split("[_\\-]+")) {
            if (word.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        return out.toString();
    }

    /**
     * Whole number with comma thousands separators, e.g. 1234567 gives "1,234,567".
     */
    public static String formatNumber(long value) {
        return String.format(Locale.ROOT, "%,d", value);
    }
}
