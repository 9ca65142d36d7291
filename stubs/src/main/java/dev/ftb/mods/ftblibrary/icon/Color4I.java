/* Small replacement for FTB Library's Color4I (library): an RGBA colour used as an icon; only the empty one is used. */
package dev.ftb.mods.ftblibrary.icon;

public class Color4I extends Icon {
    private static final Color4I EMPTY = new Color4I(0);

    private final int argb;

    private Color4I(int argb) {
        super("", null);
        this.argb = argb;
    }

    public static Color4I empty() {
        return EMPTY;
    }
}
