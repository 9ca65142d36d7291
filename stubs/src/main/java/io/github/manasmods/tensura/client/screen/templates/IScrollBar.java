/* Stand-in for Tensura's IScrollBar (host, not the real mod): a vertical scroll bar over a list; the thumb offset (0..1) and the
   first shown row follow clicks, drags and the wheel. */
package io.github.manasmods.tensura.client.screen.templates;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public interface IScrollBar {
    ResourceLocation SCROLL_BAR = ResourceLocation.fromNamespaceAndPath("tensura", "textures/gui/scroll_bar.png");

    int getScrollBarX();

    int getScrollBarY();

    /** Height of the track. */
    int getScrollBarTotalSpace();

    int getScrollBarListSize();

    /** Rows shown at once. */
    int getScrollBarRenderCount();

    float getScrollOffset();

    boolean isScrolling();

    void setListStartIndex(int index);

    void setScrolling(boolean scrolling);

    void setScrollOffset(float offset);

    default int getScrollBarWidth() {
        return 10;
    }

    /** Height of the thumb. */
    default int getScrollBarHeight() {
        return 13;
    }

    default int getOffscreenRows() {
        return getScrollBarListSize() - getScrollBarRenderCount();
    }

    default boolean isScrollBarActive() {
        return getOffscreenRows() > 0;
    }

    default void renderScrollBar(GuiGraphics graphics, int mouseX, int mouseY) {
        int travel = getScrollBarTotalSpace() - getScrollBarHeight();
        graphics.blit(SCROLL_BAR, getScrollBarX(), getScrollBarY() + (int) (travel * getScrollOffset()), 0.0F,
                isScrollBarActive() ? 0.0F : getScrollBarHeight(), getScrollBarWidth(), getScrollBarHeight(),
                getScrollBarWidth(), getScrollBarHeight() * 2);
    }

    /** Starts dragging when the click is on an active bar's track. */
    default boolean clickedScrollBar(double mouseX, double mouseY) {
        setScrolling(false);
        int x = getScrollBarX();
        int y = getScrollBarY();
        if (isScrollBarActive() && mouseX >= x && mouseX < x + getScrollBarWidth() && mouseY >= y && mouseY < y + getScrollBarTotalSpace()) {
            setScrolling(true);
            return true;
        }
        return false;
    }

    /** While dragging, centres the thumb on the cursor and shows the matching rows. */
    default boolean draggedScrollBar(double mouseY) {
        if (!isScrolling() || !isScrollBarActive()) {
            return false;
        }
        float offset = (float) ((mouseY - getScrollBarY() - getScrollBarHeight() / 2.0D) / (getScrollBarTotalSpace() - getScrollBarHeight()));
        applyScrollOffset(offset);
        return true;
    }

    /** One wheel notch moves one row (up for positive amounts); an inactive bar resets to the top. */
    default boolean scrolledScrollBar(double amount) {
        if (!isScrollBarActive()) {
            setScrollOffset(0.0F);
            setListStartIndex(0);
            return false;
        }
        applyScrollOffset(getScrollOffset() - (float) amount / getOffscreenRows());
        return true;
    }

    private void applyScrollOffset(float offset) {
        float clamped = Math.max(0.0F, Math.min(1.0F, offset));
        setScrollOffset(clamped);
        setListStartIndex(Math.max(0, (int) (clamped * getOffscreenRows() + 0.5F)));
    }
}
