/* Stand-in for Tensura's SimpleButton (host, not the real mod): a textured button (normal and hovered halves of one texture), an
   optional item icon, its message as hover tooltip, and an action on click. */
package io.github.manasmods.tensura.client.screen.widgets;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class SimpleButton extends AbstractWidget {
    protected final ResourceLocation texture;
    protected final ItemStack icon;
    protected final OnPress onPress;

    public SimpleButton(int x, int y, int width, int height, ResourceLocation texture, ItemStack icon, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.texture = texture;
        this.icon = icon;
        this.onPress = onPress;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress.onPress(this);
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (texture != null) {
            graphics.blit(texture, getX(), getY(), 0.0F, isHovered ? height : 0.0F, width, height, width, height * 2);
        }
        if (icon != null) {
            graphics.renderItem(icon, getX() + (width - 16) / 2, getY() + (height - 16) / 2);
        }
        if (isHovered && getMessage() != null && !getMessage().getString().isEmpty()) {
            graphics.renderTooltip(Minecraft.getInstance().font, getMessage(), mouseX, mouseY);
        }
    }

    @FunctionalInterface
    public interface OnPress {
        void onPress(SimpleButton button);
    }
}
