/* Stand-in for Tensura's SimpleScreen (host, not the real mod): a centred GUI of a fixed image size for the local player. A frame
   is renderBackground (which draws the widgets through renderWidgets when shouldRenderWidgets is set) then renderTooltip. */
package io.github.manasmods.tensura.client.screen.templates;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

public abstract class SimpleScreen extends Screen {
    protected int imageWidth;
    protected int imageHeight;
    protected int guiLeft;
    protected int guiTop;
    protected boolean shouldRenderWidgets;
    protected final LocalPlayer player;

    public SimpleScreen(Component title, int imageWidth, int imageHeight) {
        super(title);
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.player = Minecraft.getInstance().player;
    }

    @Override
    protected void init() {
        guiLeft = (width - imageWidth) / 2;
        guiTop = (height - imageHeight) / 2;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
    }

    protected void renderWidgets(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (shouldRenderWidgets) {
            for (Renderable renderable : renderables()) {
                renderable.render(graphics, mouseX, mouseY, partialTick);
            }
        }
    }

    protected void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
    }
}
