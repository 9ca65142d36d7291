/* Stand-in for Tensura's AbilityCategoriesScreen (host, not the real mod): one page per ability type with its category buttons
   (32x32, two columns at guiLeft+19/+63, rows at guiTop+45/+83/+121); pressing one selects that category. */
package io.github.manasmods.tensura.client.screen;

import io.github.manasmods.tensura.client.screen.templates.SimpleScreen;
import io.github.manasmods.tensura.client.screen.widgets.SimpleButton;
import io.github.manasmods.tensura.util.client.RenderHelper;
import io.github.manasmods.tensura.util.client.ScreenHelper;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class AbilityCategoriesScreen extends SimpleScreen {
    protected static final ResourceLocation BACKGROUND_SKILL = background("skill");
    protected static final ResourceLocation BACKGROUND_MAGIC = background("magic");
    protected static final ResourceLocation BACKGROUND_BATTLEWILL = background("battlewill");
    protected static final ResourceLocation BACKGROUND_SPIRITUAL = background("spiritual");
    protected final AbilityType abilityType;
    protected String selectedCategory;

    public AbilityCategoriesScreen(AbilityType abilityType) {
        super(Component.translatable("tensura.ability_categories." + abilityType.id()), 256, 163);
        this.abilityType = abilityType;
        this.shouldRenderWidgets = true;
    }

    private static ResourceLocation background(String type) {
        return ResourceLocation.fromNamespaceAndPath("tensura", "textures/gui/ability/" + type + "_categories.png");
    }

    @Override
    protected void init() {
        super.init();
        ScreenHelper.getMenuTabs(abilityType.tab, guiLeft, guiTop).forEach(this::addRenderableWidget);
        String[] categories = abilityType.categories;
        for (int i = 0; i < categories.length; i++) {
            String category = categories[i];
            addRenderableWidget(new SimpleButton(guiLeft + (i % 2 == 0 ? 19 : 63), guiTop + 45 + i / 2 * 38, 32, 32,
                    ResourceLocation.fromNamespaceAndPath("tensura", "textures/gui/ability/category/" + category + ".png"), null,
                    Component.translatable("tensura.ability_category." + category),
                    b -> ScreenHelper.clicked(() -> selectedCategory = category)));
        }
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        ResourceLocation background = BACKGROUND_SKILL;
        if (abilityType == AbilityType.MAGIC) {
            background = BACKGROUND_MAGIC;
        } else if (abilityType == AbilityType.BATTLEWILL) {
            background = BACKGROUND_BATTLEWILL;
        } else if (abilityType == AbilityType.SPIRITUAL) {
            background = BACKGROUND_SPIRITUAL;
        }
        graphics.blit(background, guiLeft, guiTop, 0, 0, imageWidth, imageHeight);
        renderWidgets(graphics, mouseX, mouseY, partialTick);
        ScreenHelper.renderTabIcon(graphics, this, abilityType.tab, guiLeft, guiTop, mouseX, mouseY);
        graphics.drawString(font, title, guiLeft + 105, guiTop + 10, 0xFFFFFF);
        if (selectedCategory != null) {
            graphics.drawString(font, Component.translatable("tensura.ability_category." + selectedCategory), guiLeft + 120, guiTop + 45, 0xFFFFFF);
        }
    }

    /** Hovering the page title explains the ability type. */
    @Override
    protected void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        int x = guiLeft + 105;
        int y = guiTop + 10;
        if (RenderHelper.mouseOver(mouseX, mouseY, x, x + font.width(title), y, y + font.lineHeight)) {
            setTooltipForNextRenderPass(Component.translatable("tensura.ability_categories." + abilityType.id() + ".description"));
        }
    }

    public enum AbilityType {
        SKILL(4, "intrinsic", "common", "extra", "unique", "ultimate", "resistance"),
        MAGIC(2, "earth", "fire", "water", "wind", "space", "holy"),
        BATTLEWILL(1, "melee", "ranged", "aura"),
        SPIRITUAL(3, "summoning", "elemental", "sacred");

        private final int tab;
        private final String[] categories;

        AbilityType(int tab, String... categories) {
            this.tab = tab;
            this.categories = categories;
        }

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }

        public static AbilityType ofTab(int tab) {
            for (AbilityType type : values()) {
                if (type.tab == tab) {
                    return type;
                }
            }
            return null;
        }
    }
}
