/* Stand-in for Minecraft's ClickEvent (host, not the real game): what clicking a piece of chat text does. */
package net.minecraft.network.chat;

public record ClickEvent(Action action, String value) {
    public enum Action {
        OPEN_URL,
        RUN_COMMAND,
        SUGGEST_COMMAND,
        COPY_TO_CLIPBOARD
    }
}
