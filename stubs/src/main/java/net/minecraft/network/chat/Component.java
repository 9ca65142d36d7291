/* Stand-in for Minecraft's Component (host, not the real game): chat text, literal or translated, with a style and siblings. */
package net.minecraft.network.chat;

import java.util.List;

public interface Component extends com.mojang.brigadier.Message {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, null);
    }

    /** Resolved through {@link net.minecraft.locale.Language} when the text is read. */
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }

    Style getStyle();

    List<Component> getSiblings();

    /** The plain text of this component followed by its siblings. */
    String getString();

    /** Same contents and style, a new sibling list holding the same siblings. */
    MutableComponent copy();

    /** Same contents, no style, no siblings. */
    MutableComponent plainCopy();
}
