/*
 * Client screen for a container menu that shows the menu's entity ids as a scrollable seven-row
 * list, filters them with a typed search, and previews the chosen one. init builds the search box
 * and copies the menu's list into filtered, and each text change rebuilds filtered and returns the
 * list to its top. Clicking a row sets selectedEntity and caches its type and description from
 * ImitatorSkill.CONFIG entries; renderBg then draws the model, skills, type and description for
 * it. The apply button sends the selection's index in the menu's unfiltered list to the server as
 * an inventory button click. Wheel and drag scrolling keep scrollOffset and listStartIndex in
 * step.
 */
package org.dorlanor.stextras.client.screen;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.util.client.RenderHelper;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;

import org.dorlanor.stextras.ability.skill.unique.ImitatorSkill;
import org.dorlanor.stextras.menu.ImitatorMenu;

public class ImitatorScreen extends AbstractContainerScreen<ImitatorMenu> {

    private static final ResourceLocation BACKGROUND = ResourceLocation.fromNamespaceAndPath("stextras",
            "textures/gui/skill_imitator/skill_imitator.png");
    private static final ResourceLocation SKILL_BAR = ResourceLocation.fromNamespaceAndPath("tensura",
            "textures/gui/ability_button.png");
    private static final ResourceLocation SCROLL_BAR = ResourceLocation.fromNamespaceAndPath("tensura",
            "textures/gui/scroll_bar.png");

    /**
     * Thumb position as a fraction from 0 to 1; renderBg turns it into up to 78 pixels of travel.
     */
    private float scrollOffset;
    /**
     * Set only when a press lands on the scroll track, so mouseDragged moves the list only for
     * drags that began there.
     */
    private boolean scrolling;
    /**
     * Index in filtered of the top visible row; scrolling keeps it between 0 and filtered.size() -
     * 7.
     */
    private int listStartIndex;
    /**
     * Rows are drawn and hit-tested by index into this list, which can differ from the menu's own
     * order, so the apply click looks the selection up again with indexOf.
     */
    private List<ResourceLocation> filtered = new ArrayList<>();
    /**
     * Stays null until a row is clicked; changing the search text does not clear it.
     */
    private ResourceLocation selectedEntity = null;

    private EditBox searchField;
    private String nameFilter = "";

    /**
     * Filled once per selection by loadConfigDataForEntity, so rendering does not reparse the
     * config every frame.
     */
    private String cachedType = "";
    private String cachedDescription = "";

    public ImitatorScreen(ImitatorMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // Set before init runs, because the base init centres leftPos and topPos using these
        // sizes.
        this.imageWidth = 233;
        this.imageHeight = 140;
    }

    @Override
    protected void init() {
        super.init();
        this.scrollOffset = 0f;
        this.listStartIndex = 0;
        this.filtered = new ArrayList<>(menu.getEntities());

        // Placed relative to leftPos and topPos, which super.init has just computed.
        this.searchField = new EditBox(this.font, leftPos + 19, topPos + 27, 79, 9, Component.empty());
        this.searchField.setBordered(false);
        // Each edit lower-cases the text and jumps back to the top so the start index cannot point
        // past the end of a shorter list.
        this.searchField.setResponder(s -> {
            this.nameFilter = s.toLowerCase();
            this.scrollOffset = 0f;
            this.listStartIndex = 0;
            updateFiltered();
        });
        this.addRenderableWidget(searchField);
    }

    /**
     * A blank filter restores the full list; otherwise an id stays if its translated name or its
     * full id text contains the filter, so "zom" keeps "minecraft:zombie" even when the translated
     * name differs. The menu's order is kept.
     */
    private void updateFiltered() {
        if (this.nameFilter.isBlank()) {
            this.filtered = new ArrayList<>(menu.getEntities());
        } else {
            this.filtered = menu.getEntities().stream()
                    .filter(entityId -> {
                        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(entityId);
                        if (type != null && type.getDescription().getString().toLowerCase().contains(this.nameFilter)) return true;
                        return entityId.toString().toLowerCase().contains(this.nameFilter);
                    })
                    .collect(Collectors.toList());
        }
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Background first, then the base render (which draws renderBg, widgets and labels), then
        // tooltips so they sit on top.
        this.renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        this.renderTooltip(guiGraphics, mouseX, mouseY);
    }

    @Override
    public void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Label coordinates here are relative to the panel, so 56 is an x offset inside it.
        RenderHelper.drawCenteredText(graphics, this.font, this.title, 56, this.titleLabelY, 0xFFFFFF, false);
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        int x = (this.width - this.imageWidth) / 2;
        int y = (this.height - this.imageHeight) / 2;

        guiGraphics.blit(BACKGROUND, x, y, 0, 0, this.imageWidth, this.imageHeight);

        // For example, an offset of 0.5 puts the thumb 39 pixels below the track top; the V of 13
        // or 0 picks the lit or dim frame of the 26-pixel-tall sheet.
        int scrollPixels = (int) (78f * this.scrollOffset);
        guiGraphics.blit(SCROLL_BAR, this.leftPos + 98, this.topPos + 43 + scrollPixels,
                0, isScrollBarActive() ? 13 : 0F, 10, 13, 10, 26);

        int rows = 7;
        int lastVisible = Math.min(this.listStartIndex + rows, this.filtered.size());
        renderButtons(guiGraphics, mouseX, mouseY, lastVisible);

        // The whole detail panel is drawn only once a row has been clicked.
        if (this.selectedEntity != null) {
            renderEntityModel(guiGraphics, mouseX, mouseY);
            renderImitatorButton(guiGraphics, mouseX, mouseY);
            renderSectionType(guiGraphics);
            renderSectionUniques(guiGraphics);
            renderSectionDescription(guiGraphics);
        }
    }

    /**
     * Row i is drawn at topPos + 43 + (i - listStartIndex) * 13, so with a start of 3, row 5 sits
     * at topPos + 69. mouseClicked uses the same geometry and must change with it.
     */
    private void renderButtons(GuiGraphics graphics, int mouseX, int mouseY, int lastVisible) {
        for (int i = this.listStartIndex; i < lastVisible && i < this.filtered.size(); i++) {
            int x = this.leftPos + 6;
            int y = this.topPos + 43 + (i - this.listStartIndex) * 13;

            boolean hovering = mouseX >= x && mouseY >= y && mouseX < x + 89 && mouseY < y + 13;
            int offset = hovering ? 13 : 0;
            graphics.blit(SKILL_BAR, x, y, 0, offset, 89, 13, 89, 26);

            ResourceLocation entityId = this.filtered.get(i);
            MutableComponent name = getEntityName(entityId).withStyle(ChatFormatting.WHITE);
            // The name was styled white, so the colour argument resolves to white; 0xFFFFFF covers
            // a style without a colour.
            RenderHelper.drawShortenedTextWithTooltip(graphics, this.font, name, name,
                    x, y, 3, 3, 88, 13, mouseX, mouseY,
                    name.getStyle().getColor() != null ? name.getStyle().getColor().getValue() : 0xFFFFFF,
                    true, this);
        }
    }

    /**
     * A new entity is made from the type every frame; types that do not create a LivingEntity, and
     * any exception while creating or drawing, leave the area empty.
     */
    private void renderEntityModel(GuiGraphics graphics, int mouseX, int mouseY) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(this.selectedEntity);
        if (type == null || minecraft.level == null) return;
        try {
            Object created = type.create(minecraft.level);
            if (created instanceof LivingEntity entity) {
                int bx = this.leftPos + 138;
                int by = this.topPos + 116;

                float refWidth = 0.6F;
                float refHeight = 1.95F;
                float width = entity.getBbWidth();
                float height = entity.getBbHeight();
                float size = Math.max(width, height);
                float refSize = Math.max(refWidth, refHeight);

                // Scale is inversely proportional to the larger box side: a 0.6 by 1.95 entity
                // gets 32, one with a largest side of 3.9 gets 16, and a 0.5 one would get 124.8,
                // clamped to 48.
                float scale = 32.0F * (refSize / size);
                scale = Mth.clamp(scale, 12.0F, 48.0F);

                // A 100 by 100 box around the anchor, extending mostly above it.
                int boxX1 = bx - 50;
                int boxY1 = by - 90;
                int boxX2 = bx + 50;
                int boxY2 = by + 10;

                InventoryScreen.renderEntityInInventoryFollowsMouse(graphics, boxX1, boxY1, boxX2, boxY2, (int) scale, 0.0625f, mouseX, mouseY, entity);
            }
        } catch (Exception ignored) {}
    }

    private void renderSectionType(GuiGraphics graphics) {
        int x = this.leftPos + 164;
        int y = this.topPos + 19;
        float width = 64f;
        float height = 26f;

        RenderHelper.drawScaledTextInArea(graphics, this.font,
                Component.translatable("stextras.skill_imitator.header.type"),
                x, y, width, 8f, new Color(0xE0E0E0), 0.2f);

        // The value fills the section below the 10-pixel header, 16 pixels high.
        RenderHelper.drawScaledTextInArea(graphics, this.font,
                Component.literal(this.cachedType),
                x, y + 10, width, height - 10f, new Color(0xD0B060), 1f);
    }

    private void renderSectionUniques(GuiGraphics graphics) {
        int x = this.leftPos + 164;
        int y = this.topPos + 48;
        float width = 64f;
        float height = 27f;

        RenderHelper.drawScaledTextInArea(graphics, this.font,
                Component.translatable("stextras.skill_imitator.header.uniques"),
                x, y, width, 8f, new Color(0xE0E0E0), 0.2f);

        // Looked up again every frame while a selection exists.
        List<ResourceLocation> skillIds = ImitatorSkill.getSkillsForEntity(this.selectedEntity);

        float lineY = y + 10;

        if (!skillIds.isEmpty()) {
            for (ResourceLocation skillId : skillIds) {
                // Lines start at y + 10 and are 9 apart in a 27-pixel section, so the third would
                // have a remaining height of -1 and at most two names are drawn.
                float remaining = y + height - lineY;
                if (remaining <= 0f) break;

                ManasSkill skill = SkillAPI.getSkillRegistry().get(skillId);
                // Ids missing from the skill registry are skipped without taking a line.
                if (skill == null) continue;

                Component name = Component.literal(titleCase(skill.getName().getString()));
                RenderHelper.drawScaledTextInArea(graphics, this.font, name, x, lineY, width, 8f, new Color(0xFF810D), 0.3f);
                lineY += 9f;
            }
        } else {
            RenderHelper.drawScaledTextInArea(graphics, this.font,
                    Component.translatable("stextras.skill_imitator.uniques.none"),
                    x, lineY, width, height - 10f, new Color(0xFF810D), 1f);
        }
    }

    private void renderSectionDescription(GuiGraphics graphics) {
        int x = this.leftPos + 164;
        int y = this.topPos + 78;
        float width = 64f;
        float height = 56f;

        RenderHelper.drawScaledTextInArea(graphics, this.font,
                Component.translatable("stextras.skill_imitator.header.description"),
                x, y, width, 8f, new Color(0xE0E0E0), 0.2f);

        // The literal fallback is shown whenever no config entry supplied a description.
        String desc = this.cachedDescription.isEmpty() ? "No Description" : this.cachedDescription;

        RenderHelper.drawScaledTextInArea(graphics, this.font,
                Component.literal(desc),
                x, y + 10, width, height - 10f, new Color(0xB0B0B0), 1f);
    }

    /**
     * Hover swaps between two 11-pixel strips of the background sheet at V 140 and 151. The 116,
     * 123, 43, 11 box must match the hit test in mouseClicked.
     */
    private void renderImitatorButton(GuiGraphics graphics, int mouseX, int mouseY) {
        int x = this.leftPos + 116;
        int y = this.topPos + 123;
        int width = 43;
        int height = 11;

        boolean hovering = mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        int textureV = hovering ? 151 : 140;

        graphics.blit(BACKGROUND, x, y, 0, textureV, width, height);

        Component text = Component.translatable("stextras.skill_imitator.entity_apply");

        int textWidth = this.font.width(text);
        // Centres the label: with a 43-pixel button and 30-pixel text, textX is x + 21 - 15 = x +
        // 6.
        int textX = x + (width / 2) - (textWidth / 2);
        int textY = y + (height / 2) - (this.font.lineHeight / 2) + 1;

        int color = hovering ? 0xFFFFD070 : 0xFFE0E0E0;

        graphics.drawString(this.font, text, textX, textY, color, false);
    }

    /**
     * Entries are read as id|type|description; anything after a third bar is dropped, entries with
     * fewer than three parts are skipped, the first matching id wins, and no match leaves
     * "Unknown" with an empty description.
     */
    private void loadConfigDataForEntity(ResourceLocation entityId) {
        this.cachedType = "Unknown";
        this.cachedDescription = "";

        for (String entry : ImitatorSkill.CONFIG.entries) {
            String[] parts = entry.split("\\|");
            if (parts.length < 3) continue;

            // tryParse yields null for malformed ids, which are then passed over.
            ResourceLocation id = ResourceLocation.tryParse(parts[0].trim());
            if (id != null && id.equals(entityId)) {
                this.cachedType = parts[1].trim();
                this.cachedDescription = parts[2].trim();
                break;
            }
        }
    }

    /**
     * Upper-cases the first letter of each space-separated word and leaves the rest as is: "great
     * sage" becomes "Great Sage". Empty pieces still get a separator, so "a  b" keeps both spaces
     * and becomes "A  B".
     */
    private static String titleCase(String s) {
        if (s.isEmpty()) return s;
        String[] parts = s.split(" ");
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            String p = parts[i];
            if (!p.isEmpty()) {
                b.append(Character.toUpperCase(p.charAt(0))).append(p.substring(1));
            }
            if (i < parts.length - 1) b.append(' ');
        }
        return b.toString();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int buttonX = this.leftPos + 116;
        int buttonY = this.topPos + 123;
        // Needs a selection; the index sent is its position in the menu's unfiltered list, and -1
        // means it is no longer in that list.
        if (mouseX >= buttonX && mouseY >= buttonY && mouseX < buttonX + 43 && mouseY < buttonY + 11 && this.selectedEntity != null) {
            int id = menu.getEntities().indexOf(this.selectedEntity);
            if (id != -1 && minecraft.gameMode != null) {
                minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
                minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
                return true;
            }
        }

        // Cleared on every click that gets this far, so a drag starting elsewhere never scrolls.
        this.scrolling = false;
        // Same seven-row geometry as renderButtons, so clicks hit the row that is drawn.
        int last = Math.min(this.listStartIndex + 7, this.filtered.size());

        for (int i = this.listStartIndex; i < last; i++) {
            int x = this.leftPos + 6;
            int y = this.topPos + 43 + (i - this.listStartIndex) * 13;
            if (mouseX >= x && mouseY >= y && mouseX < x + 89 && mouseY < y + 13) {
                minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
                this.selectedEntity = this.filtered.get(i);
                loadConfigDataForEntity(this.selectedEntity);
                return true;
            }
        }

        // The track area is 11 pixels wide and 92 tall, starting at the list's top.
        if (mouseX >= this.leftPos + 98 && mouseX < this.leftPos + 109 &&
                mouseY >= this.topPos + 43 && mouseY < this.topPos + 135) {
            this.scrolling = true;
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // While the search field takes input it keeps every key but Escape, so a letter bound to
        // the inventory key is typed instead of closing the screen.
        if (keyCode != 256 && this.searchField.canConsumeInput()) {
            // The box's own return value is ignored; the key counts as handled either way.
            this.searchField.keyPressed(keyCode, scanCode, modifiers);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (this.scrolling && isScrollBarActive()) {
            int start = this.topPos + 43;
            int end = start + 91;
            // Centres the 13-pixel thumb on the cursor over a 91-pixel track: the cursor at start
            // + 6.5 gives 0 and at start + 84.5 gives 78 / 78 = 1. The start row is then rounded,
            // so with 12 entries (5 off screen) an offset of 0.5 starts at row 3.
            this.scrollOffset = (float) ((mouseY - start - 6.5) / (end - start - 13.0));
            this.scrollOffset = Mth.clamp(this.scrollOffset, 0F, 1F);
            this.listStartIndex = (int) (this.scrollOffset * getOffscreenRows() + 0.5);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        if (isScrollBarActive()) {
            int offscreenRows = getOffscreenRows();
            // The thumb moves by deltaY / offscreenRows per notch while the list moves by whole
            // rows, so the two stay roughly in step. This is only reached when more than 7 entries
            // exist, so offscreenRows is at least 1 and never divides by zero.
            float scrollStep = (float) deltaY / offscreenRows;
            this.scrollOffset = Mth.clamp(this.scrollOffset - scrollStep, 0F, 1F);
            // The list moves one row per whole unit of deltaY, truncated toward zero; with 12
            // entries the start stays between 0 and 5.
            this.listStartIndex = Math.max(0, Math.min(this.listStartIndex - (int) deltaY, this.filtered.size() - 7));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    private MutableComponent getEntityName(ResourceLocation entityId) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(entityId);
        // A copy, so styling the row does not change the entity type's shared description. An
        // unregistered id shows as its raw text.
        return type != null ? type.getDescription().copy() : Component.literal(entityId.toString());
    }

    /**
     * Scrolling is possible only with more than the seven visible rows.
     */
    private boolean isScrollBarActive() {
        return this.filtered.size() > 7;
    }

    /**
     * Negative with fewer than seven entries, but every caller checks isScrollBarActive first.
     */
    private int getOffscreenRows() {
        return this.filtered.size() - 7;
    }
}
