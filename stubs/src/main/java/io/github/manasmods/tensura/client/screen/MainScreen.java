/* Stand-in for Tensura's MainScreen (host, not the real mod): the main menu page with the menu tabs, a 24x21 settings tab at the
   right end of the tab row, the race stats panel and the reset counter, whose tooltip is getResetCounterProgress(). */
package io.github.manasmods.tensura.client.screen;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.client.screen.templates.SimpleScreen;
import io.github.manasmods.tensura.client.screen.widgets.SimpleButton;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.client.RenderHelper;
import io.github.manasmods.tensura.util.client.ScreenHelper;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class MainScreen extends SimpleScreen {
    public static final Component TITLE = Component.translatable("tensura.main_menu");
    protected final ResourceLocation BACKGROUND = ResourceLocation.fromNamespaceAndPath("tensura", "textures/gui/main/main_gui.png");
    protected final ResourceLocation SETTINGS = ResourceLocation.fromNamespaceAndPath("tensura", "textures/gui/settings_tab.png");
    /** Set by the settings tab. */
    protected boolean settingsOpen;

    public MainScreen() {
        super(TITLE, 256, 163);
        this.shouldRenderWidgets = true;
    }

    @Override
    protected void init() {
        super.init();
        ScreenHelper.getMenuTabs(0, guiLeft, guiTop).forEach(this::addRenderableWidget);
        addRenderableWidget(new SimpleButton(guiLeft + imageWidth - ScreenHelper.TAB_WIDTH - 5, ScreenHelper.tabY(guiTop),
                ScreenHelper.TAB_WIDTH, ScreenHelper.TAB_HEIGHT, SETTINGS, null, Component.translatable("tensura.main_menu.settings"),
                b -> ScreenHelper.clicked(() -> settingsOpen = !settingsOpen)));
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.blit(BACKGROUND, guiLeft, guiTop, 0, 0, imageWidth, imageHeight);
        renderWidgets(graphics, mouseX, mouseY, partialTick);
        ScreenHelper.renderTabIcon(graphics, this, 0, guiLeft, guiTop, mouseX, mouseY);
        graphics.drawString(font, TITLE, guiLeft + 105, guiTop + 10, 0xFFFFFF);
        renderRaceStats(graphics, mouseX, mouseY);
        int resets = TensuraStorages.getPlayerDataFrom(player).getResetCounter();
        RenderHelper.drawTextWithTooltip(graphics, font, Component.translatable("tensura.main_menu.reset_counter", resets).getString(),
                guiLeft + 13, guiTop + 130, 0xFFFFFF, mouseX, mouseY, getResetCounterProgress(), this);
    }

    protected void renderRaceStats(GuiGraphics graphics, int mouseX, int mouseY) {
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        Component race = RaceAPI.getRaceFrom(player).getRace().map(r -> (Component) r.getDisplayName())
                .orElse(Component.translatable("tensura.race.none"));
        graphics.drawString(font, race, guiLeft + 95, guiTop + 36, 0xFFFFFF);
        graphics.drawString(font, Component.translatable("tensura.main_menu.existence_points",
                RenderHelper.getShortenedNumber(existence.getEP())), guiLeft + 13, guiTop + 144, 0xFFA500);
    }

    public Component getResetCounterProgress() {
        int resets = TensuraStorages.getPlayerDataFrom(player).getResetCounter();
        return Component.translatable("tensura.main_menu.reset_counter.progress", resets);
    }
}
