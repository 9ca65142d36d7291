/* Stand-in for Minecraft's FormattedCharSequence (host, not the real game): one line of laid-out text; here just its plain string. */
package net.minecraft.util;

public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = () -> "";

    String getString();

    static FormattedCharSequence of(String text) {
        return () -> text;
    }
}
