/* Stand-in for Tensura's ScreenHelper (host, not the real mod): the menu tabs (0 main screen, 1-4 the ability-category screens:
   battlewill, magic, spiritual, skill), opening screens on the client, and the click sound. */
package io.github.manasmods.tensura.util.client;

import io.github.manasmods.tensura.client.screen.AbilityCategoriesScreen;
import io.github.manasmods.tensura.client.screen.MainScreen;
import io.github.manasmods.tensura.client.screen.widgets.SimpleButton;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

public final class ScreenHelper {
    public static final String[] TAB_NAMES = {"main", "battlewill", "magic", "spiritual", "skill"};
    public static final int TAB_WIDTH = 24;
    public static final int TAB_HEIGHT = 21;
    private static final ResourceLocation TAB = ResourceLocation.fromNamespaceAndPath("tensura", "textures/gui/menu_tab.png");
    private static final ResourceLocation TAB_SELECTED = ResourceLocation.fromNamespaceAndPath("tensura", "textures/gui/menu_tab_selected.png");

    /** The screen of a menu tab, or null for an index without one (e.g. -5, no tab). */
    public static Screen createTabScreen(int tab) {
        if (tab == 0) {
            return new MainScreen();
        }
        AbilityCategoriesScreen.AbilityType type = AbilityCategoriesScreen.AbilityType.ofTab(tab);
        return type == null ? null : new AbilityCategoriesScreen(type);
    }

    public static void openScreen(int tab) {
        Screen screen = createTabScreen(tab);
        if (screen != null) {
            openScreen(screen);
        }
    }

    public static void openScreen(Screen screen) {
        Minecraft.getInstance().setScreen(screen);
    }

    public static void clicked() {
        clicked(SoundEvents.UI_BUTTON_CLICK, () -> { });
    }

    public static void clicked(Runnable action) {
        clicked(SoundEvents.UI_BUTTON_CLICK, action);
    }

    public static void clicked(Holder<SoundEvent> sound, Runnable action) {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(sound, 1.0F));
        action.run();
    }

    public static int tabX(int tab, int guiLeft) {
        return guiLeft + 5 + tab * (TAB_WIDTH + 1);
    }

    public static int tabY(int guiTop) {
        return guiTop - TAB_HEIGHT + 3;
    }

    /** A button for each tab except the selected one; pressing it opens that tab's screen. */
    public static List<SimpleButton> getMenuTabs(int selected, int guiLeft, int guiTop) {
        List<SimpleButton> tabs = new ArrayList<>();
        for (int i = 0; i < TAB_NAMES.length; i++) {
            if (i != selected) {
                int tab = i;
                tabs.add(new SimpleButton(tabX(i, guiLeft), tabY(guiTop), TAB_WIDTH, TAB_HEIGHT, TAB, null,
                        Component.translatable("tensura.menu_tab." + TAB_NAMES[i]), b -> openScreen(tab)));
            }
        }
        return tabs;
    }

    /** Draws the selected tab in its place; hovering it shows its name. */
    public static void renderTabIcon(GuiGraphics graphics, Screen screen, int tab, int guiLeft, int guiTop, int mouseX, int mouseY) {
        if (tab < 0 || tab >= TAB_NAMES.length) {
            return;
        }
        int x = tabX(tab, guiLeft);
        int y = tabY(guiTop);
        graphics.blit(TAB_SELECTED, x, y, 0.0F, 0.0F, TAB_WIDTH, TAB_HEIGHT, TAB_WIDTH, TAB_HEIGHT);
        if (RenderHelper.mouseOver(mouseX, mouseY, x, x + TAB_WIDTH, y, y + TAB_HEIGHT)) {
            screen.setTooltipForNextRenderPass(Component.translatable("tensura.menu_tab." + TAB_NAMES[tab]));
        }
    }

    private ScreenHelper() {
    }
}
