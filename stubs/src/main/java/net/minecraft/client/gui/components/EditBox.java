/* Stand-in for Minecraft's EditBox (host, not the real game): a one-line text field with a cursor, typing, deleting, a length limit, a hint and a responder. */
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    protected final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private boolean bordered = true;
    private boolean editable = true;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPos = value.length();
        onValueChange(value);
    }

    public String getValue() {
        return value;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void moveCursorTo(int pos) {
        cursorPos = Math.max(0, Math.min(value.length(), pos));
    }

    protected void onValueChange(String text) {
        if (responder != null) {
            responder.accept(text);
        }
    }

    /** Inserts at the cursor, cut to the room left under the length limit. */
    public void insertText(String text) {
        String clean = text.chars().filter(c -> c >= ' ' && c != 127 && c != '\u00a7')
                .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append).toString();
        int room = maxLength - value.length();
        if (clean.length() > room) {
            clean = clean.substring(0, Math.max(0, room));
        }
        if (clean.isEmpty()) {
            return;
        }
        value = value.substring(0, cursorPos) + clean + value.substring(cursorPos);
        cursorPos += clean.length();
        onValueChange(value);
    }

    public boolean canConsumeInput() {
        return visible && isFocused() && editable;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        if (codePoint >= ' ' && codePoint != 127 && codePoint != '\u00a7') {
            insertText(String.valueOf(codePoint));
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!visible || !isMouseOver(mouseX, mouseY)) {
            return false;
        }
        setFocused(true);
        // Any button focuses the box here, and the cursor is measured from the left edge with no
        // border inset or scroll offset, unlike Minecraft.
        moveCursorTo(font.plainSubstrByWidth(value, (int) mouseX - getX()).length());
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (bordered) {
            graphics.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1, -6250336);
        }
        if (value.isEmpty() && hint != null && !isFocused()) {
            graphics.drawString(font, hint, getX(), getY(), -8355712);
        } else {
            // Always shows the value from its start at the box's corner, with no cursor, inset or
            // scrolling, unlike Minecraft's field.
            graphics.drawString(font, font.plainSubstrByWidth(value, width), getX(), getY(), 14737632);
        }
    }
}
