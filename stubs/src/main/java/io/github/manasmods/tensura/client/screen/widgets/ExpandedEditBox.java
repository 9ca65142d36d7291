/* Stand-in for Tensura's ExpandedEditBox (host, not the real mod): an edit box that, while its condition holds, lists the
   suggestions matching the word after "f:" and completes the first of them with Tab. */
package io.github.manasmods.tensura.client.screen.widgets;

import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public class ExpandedEditBox extends EditBox {
    private static final String PREFIX = "f:";
    private List<Component> suggestions = List.of();
    private BooleanSupplier shouldRenderSuggestions = () -> false;

    public ExpandedEditBox(Font font, int x, int y, int width, int height, Component message) {
        super(font, x, y, width, height, message);
    }

    public void setMultipleSuggestions(List<Component> suggestions) {
        this.suggestions = List.copyOf(suggestions);
    }

    public void setShouldRenderMultipleSuggestions(BooleanSupplier condition) {
        this.shouldRenderSuggestions = condition;
    }

    /** The suggestions starting with what follows "f:" (none while the condition is off). */
    public List<String> getMatchingSuggestions() {
        String value = getValue();
        if (!shouldRenderSuggestions.getAsBoolean() || !value.startsWith(PREFIX)) {
            return List.of();
        }
        String typed = value.substring(PREFIX.length()).toLowerCase(Locale.ROOT);
        return suggestions.stream().map(Component::getString)
                .filter(s -> s.toLowerCase(Locale.ROOT).startsWith(typed) && !s.equalsIgnoreCase(typed)).toList();
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderWidget(graphics, mouseX, mouseY, partialTick);
        int y = getY() + height + 2;
        for (String suggestion : getMatchingSuggestions()) {
            graphics.drawString(font, suggestion, getX(), y, 0xAAAAAA);
            y += font.lineHeight;
        }
    }
}
