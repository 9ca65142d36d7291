/*
 * A client screen that lists the player's available skills, lets one be selected to show its icon
 * and wrapped description, and asks the server to lock or unlock that skill. init reads the
 * player's storages, builds the tabs, the return button and a search field, then collects the
 * abilities, filters them and sends an open packet. All custom drawing happens in
 * renderBackground, which draws the visible slice of the filtered list, the scroll bar, the
 * selected skill, the two buttons and a padlock. mouseClicked hit-tests the same row and button
 * rectangles that the render code draws. Scroll position and state live in fields exposed through
 * the IScrollBar overrides at the end.
 */
package org.dorlanor.stextras.client.screen;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.client.screen.templates.IScrollBar;
import io.github.manasmods.tensura.client.screen.templates.SimpleScreen;
import io.github.manasmods.tensura.client.screen.widgets.ExpandedEditBox;
import io.github.manasmods.tensura.client.screen.widgets.SimpleButton;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ability.IAbility;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.storage.player.ITensuraPlayer;
import io.github.manasmods.tensura.util.client.RenderHelper;
import io.github.manasmods.tensura.util.client.ScreenHelper;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Player;

import org.dorlanor.stextras.client.screen.skilllock.STSkillLockFilters;
import org.dorlanor.stextras.client.screen.skilllock.STSkillLockRules;
import org.dorlanor.stextras.client.screen.skilllock.STSkillLockTooltips;
import org.dorlanor.stextras.net.C2S.OpenSkillLockScreenPacket;
import org.dorlanor.stextras.net.C2S.SkillLockPacket;
import org.dorlanor.stextras.net.C2S.SkillUnlockPacket;
import org.dorlanor.stextras.registary.sounds.STExtrasSoundEvents;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.utils.TextUtil;

/**
 * clickedScrollBar, draggedScrollBar, scrolledScrollBar and renderScrollBar are called here but
 * defined elsewhere in the hierarchy; they read list geometry and read or write scroll state only
 * through the getters and setters at the bottom of this class.
 */
public class STSkillLockScreen extends SimpleScreen implements IScrollBar {

    public static final Component TITLE = Component.translatable("stextras.skill_lock_menu");

    public static final ResourceLocation BACKGROUND = ResourceLocation.fromNamespaceAndPath("stextras", "textures/gui/skill/lock/skill_lock_screen.png");
    public static final ResourceLocation ABILITY_BAR = ResourceLocation.fromNamespaceAndPath("tensura", "textures/gui/ability_button.png");
    public static final ResourceLocation LOCKED_CHAINS = ResourceLocation.fromNamespaceAndPath("stextras", "textures/gui/skill/lock/locked_skill_button_wrapper.png");
    public static final ResourceLocation ADMIN_LOCKED_CHAINS = ResourceLocation.fromNamespaceAndPath("stextras", "textures/gui/skill/lock/locked_skill_button_wrapper_admin.png");
    public static final ResourceLocation LOCK = ResourceLocation.fromNamespaceAndPath("stextras", "textures/gui/skill/lock/skill_lock_lock.png");
    /**
     * Every layout constant is a pixel offset from guiLeft/guiTop inside the 256x163 background.
     * VISIBLE_ROWS * ROW_HEIGHT = 8 * 13 = 104, which equals SCROLL_H, while the wheel region
     * LIST_H is 102.
     */
    private static final int ROW_HEIGHT = 13;
    private static final int VISIBLE_ROWS = 8;
    private static final int LIST_X = 6;
    private static final int LIST_Y = 49;
    private static final int LIST_W = 89;
    private static final int LIST_H = 102;
    private static final int SCROLL_X = 98;
    private static final int SCROLL_Y = 49;
    private static final int SCROLL_H = 104;
    /**
     * With the vanilla 9-pixel font line, a 64-pixel-high description box fits 64 / 9 = 7 lines,
     * and text wraps at DESC_W - 4 = 94 pixels.
     */
    private static final int DESC_X = 123;
    private static final int DESC_Y = 66;
    private static final int DESC_W = 98;
    private static final int DESC_H = 64;
    /**
     * Both buttons share a size and y position and take their sprites from BACKGROUND: v 164 for
     * the idle or disabled frame and v 180 for the hovered enabled frame.
     */
    private static final int LOCK_BUTTON_X = 118;
    private static final int LOCK_BUTTON_Y = 141;
    private static final int LOCK_BUTTON_W = 43;
    private static final int LOCK_BUTTON_H = 16;
    private static final int UNLOCK_BUTTON_X = 181;
    private static final int UNLOCK_BUTTON_Y = 141;
    private static final int UNLOCK_BUTTON_W = 43;
    private static final int UNLOCK_BUTTON_H = 16;
    /**
     * Filled in init; existenceData supplies the EP and magicule checked before an unlock request.
     */
    protected ITensuraPlayer tensuraPlayerData;
    protected IAbility abilityData;
    /**
     * abilities is the full collected list; filtered is the searched and sorted subset, and row i
     * on screen is filtered.get(listStartIndex + i).
     */
    private final List<ManasSkillInstance> abilities = new ArrayList<>();
    private final List<ManasSkillInstance> filtered = new ArrayList<>();
    /**
     * Kept when the filter changes, so the selection can stay shown even when its row is filtered
     * out of the list.
     */
    private ManasSkillInstance selectedAbility;
    protected IExistence existenceData;
    /**
     * listStartIndex is the index in filtered of the top visible row, written by the scroll-bar
     * helpers through setListStartIndex.
     */
    private float scrollOffset;
    private boolean scrolling;
    private int listStartIndex;
    /**
     * First description line to draw. The wheel only clamps it at 0; renderSelectedSkill clamps
     * the upper end and writes it back.
     */
    private int textStartIndex;
    private boolean debugGrid;
    protected ExpandedEditBox searchField;
    /**
     * Starts empty and survives re-running init on the same screen object, so init can restore it
     * into the new search field.
     */
    protected String nameFilter = "";

    public STSkillLockScreen() {
        super(TITLE, 256, 163);
        this.shouldRenderWidgets = true;
    }

    @Override
    protected void init() {
        super.init();
        Player player = this.player;
        this.tensuraPlayerData = TensuraStorages.getPlayerDataFrom(player);
        this.abilityData = TensuraStorages.getAbilityFrom(player);
        this.existenceData = TensuraStorages.getExistenceFrom(player);

        List<SimpleButton> tabs = ScreenHelper.getMenuTabs(-5, this.guiLeft, this.guiTop);
        tabs.forEach(tab -> {
            this.addRenderableWidget(tab);
        });

        var returnButton = new SimpleButton(this.guiLeft + 5, this.guiTop + 28, 18, 10, null, null, Component.translatable("tooltip.tensura.return"),
                (self) -> ScreenHelper.clicked(SoundEvents.UI_BUTTON_CLICK, () -> ScreenHelper.openScreen(4)));
        this.addRenderableWidget(returnButton);
        var hint = Component.translatable("tensura.ability_selection.suggestion").withColor(8750469);
        List<Component> suggestions = new ArrayList<>(Arrays.asList(Component.literal("active"), Component.literal("passive"),
                Component.literal("mastered"), Component.literal("learned"), Component.literal("learning"), Component.literal("temporary"),
                Component.literal("toggleable"), Component.literal("toggledon"), Component.literal("toggledoff"), Component.literal("oncooldown"), Component.literal("offcooldown")));

        this.searchField = new ExpandedEditBox(this.font, 0, 0, 78, 9, Component.empty());
        this.searchField.setHint(hint);
        this.searchField.setBordered(false);
        this.searchField.setMultipleSuggestions(suggestions);
        // Each edit resets scroll to the top before refiltering, so listStartIndex never points
        // past a shorter result list. The suggestion keywords appear only while the text starts
        // with "f:".
        this.searchField.setResponder(s -> {
            this.nameFilter = s;
            setScrollOffset(0.0F);
            setListStartIndex(0);
            updateFilteredAbilities();
            this.searchField.setShouldRenderMultipleSuggestions(() -> s.startsWith("f:"));
        });
        this.searchField.setX(this.guiLeft + 28);
        this.searchField.setY(this.guiTop + 31);
        this.addRenderableWidget(this.searchField);

        // Restores the previous search text after a re-init; updateFilteredAbilities reads
        // nameFilter directly, so the list is filtered even if the box does not fire its
        // responder.
        if (this.nameFilter != null && !this.nameFilter.isEmpty()) {
            this.searchField.setValue(this.nameFilter);
        }

        // Order matters: updateFilteredAbilities filters the abilities list, so that list must be
        // collected first.
        this.updateAllAbilities();
        this.updateFilteredAbilities();
        // Sent on every init, including repeated inits of the same screen.
        OpenSkillLockScreenPacket.sendToServer();
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.drawString(this.font, TITLE, this.guiLeft + 105, this.guiTop + 10, Color.WHITE.getRGB());
        graphics.blit(BACKGROUND, this.guiLeft, this.guiTop, 0, 0, imageWidth, imageHeight);
        super.renderWidgets(graphics, mouseX, mouseY, partialTick);
        ScreenHelper.renderTabIcon(graphics, this, 4, this.guiLeft, this.guiTop, mouseX, mouseY);
        // These run after the background and widgets, so the list, description, buttons and
        // padlock are drawn over them.
        renderSkillList(graphics, mouseX, mouseY);
        renderScrollBar(graphics, mouseX, mouseY);
        renderSelectedSkill(graphics, mouseX, mouseY);
        renderLockButton(graphics, mouseX, mouseY);
        renderUnlockButton(graphics, mouseX, mouseY);
        renderLock(graphics);
    }

    /**
     * Draws the padlock between the buttons at LOCK_BUTTON_X + 46 = 164, past the lock button's
     * end at 161 and before the unlock button at 181. The texture is 16x40 with two 20-pixel
     * frames: v 0 for unlocked and v 20 for locked. The unlocked frame is also used when no skill
     * id can be found.
     */
    private void renderLock(GuiGraphics gfx) {
        final int x = this.guiLeft + LOCK_BUTTON_X + 46;
        final int y = this.guiTop + LOCK_BUTTON_Y - 2;
        boolean isLockedIcon = false;
        ResourceLocation id = STSkillLockRules.skillId(this.selectedAbility);
        if (id != null) {
            isLockedIcon = STSkillLockRules.isSkillLocked(id);
        }
        int u = 0;
        int v = isLockedIcon ? 20 : 0;
        int width = 16;
        int height = 20;
        gfx.blit(LOCK, x, y, u, v, width, height, width, 40);
    }

    /**
     * Works in two passes: the first lays a plain bar under every visible row, the second draws
     * hover frames, names, chains and tooltips. A non-TensuraSkill entry therefore shows an empty
     * bar. Example: 11 filtered entries with listStartIndex 5 give visibleCount min(8, 6) = 6 and
     * end = 11.
     */
    private void renderSkillList(GuiGraphics gfx, int mouseX, int mouseY) {
        final int x = this.guiLeft + LIST_X;
        final int y = this.guiTop + LIST_Y;
        // The max with 0 covers a start index left past the end, for example a size of 3 with a
        // start of 5 gives no rows.
        final int visibleCount = Math.min(VISIBLE_ROWS, Math.max(0, filtered.size() - listStartIndex));
        final int end = listStartIndex + visibleCount;
        for (int i = 0; i < visibleCount; i++) {
            gfx.blit(ABILITY_BAR, x, y + i * ROW_HEIGHT, 0.0F, 0.0F, LIST_W, ROW_HEIGHT, LIST_W, ROW_HEIGHT * 2);
        }

        int rowX = x;
        int rowY = y;
        // rowY must advance by ROW_HEIGHT on every branch, including skipped and non-TensuraSkill
        // entries, or later names would drift out of line with the rows mouseClicked hit-tests.
        for (int i = listStartIndex; i < end; i++) {
            ManasSkillInstance instance = filtered.get(i);
            ManasSkill manasSkill = instance.getSkill();
            if (manasSkill instanceof TensuraSkill tensuraSkill) {
                Component name = tensuraSkill.getColoredName();
                if (name == null) {
                    rowY += ROW_HEIGHT;
                    continue;
                }
                String nameText = name.getString();
                TextColor color = name.getStyle().getColor();
                if (color == null) {
                    color = TextColor.fromRgb(0xFFFFFF);
                }

                boolean hovered = RenderHelper.mouseOver(mouseX, mouseY, rowX, rowX + LIST_W, rowY, rowY + ROW_HEIGHT);
                // Names longer than 14 characters are cut to 14 plus "...", for example a
                // 20-character name shows 17 characters. The style is copied so the skill's colour
                // stays; the hover tooltip still shows the full name.
                if (nameText.length() > 14) {
                    nameText = nameText.substring(0, 14) + "...";
                    name = Component.literal(nameText).setStyle(name.getStyle());
                }

                ResourceLocation skillId = SkillAPI.getSkillRegistry().getId(manasSkill);
                final boolean adminLocked = STSkillLockRules.isSkillAdminLocked(skillId);
                final boolean locked = STSkillLockRules.isSkillLocked(skillId);
                // Admin-locked skills count as valid even when the validity rule rejects them, so
                // they get the locked grey rather than the invalid grey. Invalid (0xAAAAAA) is
                // tested before locked (0x777777).
                final boolean valid = STSkillLockRules.isSkillValid(skillId) || adminLocked;
                int barU = 0;
                // Only unlocked rows switch to the second 13-pixel highlight frame on hover;
                // locked rows show hover through the chain overlay's frame instead.
                int barV = (hovered && !locked) ? ROW_HEIGHT : 0;
                gfx.blit(ABILITY_BAR, rowX, rowY, barU, barV, LIST_W, ROW_HEIGHT, LIST_W, ROW_HEIGHT * 2);
                int nameColor = color.getValue();
                if (!valid)
                    nameColor = 0xAAAAAA;
                else if (locked)
                    nameColor = 0x777777;
                gfx.drawString(this.font, name, rowX + 3, rowY + 3, nameColor);
                if (locked) {
                    final int chainsV = hovered ? ROW_HEIGHT : 0;
                    final var chainsTexture = adminLocked ? ADMIN_LOCKED_CHAINS : LOCKED_CHAINS;
                    gfx.pose().pushPose();
                    // Raising z by 200 draws the chains over the name text, and push/pop keeps the
                    // shift from affecting later rows.
                    gfx.pose().translate(0.0F, 0.0F, 200.0F);
                    gfx.blit(chainsTexture, rowX, rowY, 0.0F, chainsV, LIST_W, ROW_HEIGHT, LIST_W, ROW_HEIGHT * 2);
                    gfx.pose().popPose();
                }
                if (hovered) {
                    MutableComponent tooltip = Component.empty();
                    tooltip.append((tensuraSkill.getColoredName() != null) ? tensuraSkill.getColoredName().copy() : Component.literal("Unknown Skill"));
                    this.setTooltipForNextRenderPass(tooltip);
                }

                rowY += ROW_HEIGHT;
            } else {
                rowY += ROW_HEIGHT;
            }
        }
    }


    /**
     * Thin wrappers so rendering and tooltips share the rule checks in STSkillLockRules.
     */
    private boolean canLockSelectedSkill() {
        return STSkillLockRules.canLockSelectedSkill(this.selectedAbility);
    }

    private boolean canUnlockSelectedSkill() {
        return STSkillLockRules.canUnlockSelectedSkill(this.selectedAbility, this.existenceData);
    }

    private void renderSelectedSkill(GuiGraphics gfx, int mouseX, int mouseY) {
        if (this.selectedAbility == null)
            return;
        ManasSkill manasSkill = this.selectedAbility.getSkill();
        // Only TensuraSkill entries get an icon and description; other selections leave the panel
        // blank.
        if (manasSkill instanceof TensuraSkill tensuraSkill) {
            ResourceLocation icon = manasSkill.getSkillIcon();
            if (icon != null) {
                gfx.blit(icon, this.guiLeft + 159, this.guiTop + 29, 0.0F, 0.0F, 26, 26, 26, 26);
            }

            Component description = tensuraSkill.getSkillDescription();
            if (description == null) {
                description = Component.literal("No description.");
            }
            List<FormattedCharSequence> lines = this.font.split(description, DESC_W - 4);
            final int maxLines = Math.max(1, DESC_H / font.lineHeight);

            // Keeps the window inside the text. Example: 12 lines with maxLines 7 clamp the start
            // to 0..5, so extra wheel steps past the end are discarded on the next frame.
            int startIdx = net.minecraft.util.Mth.clamp(textStartIndex, 0, Math.max(0, lines.size() - maxLines));
            int endIdx = Math.min(startIdx + maxLines, lines.size());
            this.textStartIndex = startIdx;
            boolean hoveringDesc = RenderHelper.mouseOver(mouseX, mouseY, this.guiLeft + DESC_X, this.guiLeft + DESC_X + DESC_W, this.guiTop + DESC_Y, this.guiTop + DESC_Y + DESC_H);
            RenderHelper.drawScrollableTextInAreaSetHighlight(gfx, this.font, lines, this.guiLeft + DESC_X, this.guiTop + DESC_Y, DESC_W, DESC_H, 0, startIdx, endIdx, hoveringDesc, 0xAAAAAA, 0x0D2F52);
        }
    }

    private void renderLockButton(GuiGraphics gfx, int mouseX, int mouseY) {
        final int x = this.guiLeft + LOCK_BUTTON_X;
        final int y = this.guiTop + LOCK_BUTTON_Y;
        boolean hovered = mouseOverLockButton(mouseX, mouseY);
        boolean enabled = canLockSelectedSkill();
        // The hover frame is used only when the action is allowed, so a disabled button looks the
        // same hovered or not.
        int v = 164;
        if (enabled && hovered) v = 180;
        gfx.blit(BACKGROUND, x, y, 0.0F, v, LOCK_BUTTON_W, LOCK_BUTTON_H, 256, 256);
        String text = "Lock";
        int textColor = enabled ? (hovered ? 0xFFFF00 : 0xFFFFFF) : 0xAAAAAA;
        int textWidth = this.font.width(text);
        int textHeight = this.font.lineHeight;
        int textX = x + (LOCK_BUTTON_W - textWidth) / 2;
        int textY = y + (LOCK_BUTTON_H - textHeight) / 2;
        gfx.drawString(this.font, text, textX, textY + 1, textColor);
        // A reason tooltip appears only for a disabled lock button.
        if (hovered && !enabled) {
            this.setTooltipForNextRenderPass(STSkillLockTooltips.lockDisabledReason(this.selectedAbility));
        }
    }

    private void renderUnlockButton(GuiGraphics gfx, int mouseX, int mouseY) {
        final int x = this.guiLeft + UNLOCK_BUTTON_X;
        final int y = this.guiTop + UNLOCK_BUTTON_Y;
        boolean hovered = mouseOverUnlockButton(mouseX, mouseY);
        boolean enabled = canUnlockSelectedSkill();
        int v = 164;
        if (enabled && hovered) v = 180;
        gfx.blit(BACKGROUND, x, y, 0.0F, v, UNLOCK_BUTTON_W, UNLOCK_BUTTON_H, 256, 256);

        String text = "Unlock";
        int textColor = enabled ? (hovered ? 0xFF5555 : 0xFFFFFF) : 0xAAAAAA;
        int textWidth = this.font.width(text);
        int textHeight = this.font.lineHeight;
        int textX = x + (UNLOCK_BUTTON_W - textWidth) / 2;
        int textY = y + (UNLOCK_BUTTON_H - textHeight) / 2;
        gfx.drawString(this.font, text, textX, textY + 1, textColor);
        // Unlike the lock button, the unlock tooltip shows on every hover, enabled or not.
        if (hovered) {
            List<Component> tooltip = STSkillLockTooltips.unlockTooltip(this.selectedAbility, this.existenceData);
            MutableComponent combined = Component.empty().copy();
            // Puts a newline between entries but not after the last, for example three entries
            // give "a\nb\nc".
            for (int i = 0; i < tooltip.size(); i++) {
                combined.append(tooltip.get(i));
                if (i < tooltip.size() - 1)
                    combined.append(Component.literal("\n"));
            }
            this.setTooltipForNextRenderPass(combined);
        }
    }

    private boolean mouseOverLockButton(double mouseX, double mouseY) {
        final int x = this.guiLeft + LOCK_BUTTON_X;
        final int y = this.guiTop + LOCK_BUTTON_Y;
        return RenderHelper.mouseOver(mouseX, mouseY, x, x + LOCK_BUTTON_W, y, y + LOCK_BUTTON_H);
    }

    private boolean mouseOverUnlockButton(double mouseX, double mouseY) {
        final int x = this.guiLeft + UNLOCK_BUTTON_X;
        final int y = this.guiTop + UNLOCK_BUTTON_Y;
        return RenderHelper.mouseOver(mouseX, mouseY, x, x + UNLOCK_BUTTON_W, y, y + UNLOCK_BUTTON_H);
    }

    /**
     * Checks run on the client in this order: temporary, invalid, already locked, no free slots.
     * Only the first failure is reported, with a break sound and an action-bar message, and
     * ITEM_BREAK's pitch differs by reason. When every check passes, the packet is sent and the
     * lock sound plays at once without waiting for a server reply.
     */
    private void tryLockSelectedSkill() {
        if (this.selectedAbility == null)
            return;
        ResourceLocation id = STSkillLockRules.skillId(this.selectedAbility);
        if (id == null)
            return;
        if (this.selectedAbility.isTemporarySkill()) {
            this.player.playSound(SoundEvents.ITEM_BREAK, 1.0F, 0.8F);
            this.player.displayClientMessage(Component.translatable("stextras.skill_lock.cannot_lock.temporary"), true);
            return;
        }
        if (!STSkillLockRules.isSkillValid(id)) {
            this.player.playSound(SoundEvents.ITEM_BREAK, 1.0F, 0.8F);
            this.player.displayClientMessage(Component.translatable("stextras.skill_lock.invalid_skill"), true);
            return;
        }
        if (STSkillLockRules.isSkillLocked(id)) {
            this.player.playSound(SoundEvents.ITEM_BREAK, 1.0F, 1.2F);
            this.player.displayClientMessage(Component.translatable("stextras.skill_lock.already_locked"), true);
            return;
        }
        if (!STSkillLockRules.canLockSkill()) {
            this.player.playSound(SoundEvents.ITEM_BREAK, 1.0F, 0.5F);
            this.player.displayClientMessage(Component.translatable("stextras.skill_lock.no_slots"), true);
            return;
        }
        SkillLockPacket.sendToServer(id);
        this.player.playSound(STExtrasSoundEvents.SKILLLOCK_LOCK.get(), 1.0f, 1.0F);
    }

    /**
     * Checks run in this order: not locked, admin locked, invalid, EP, soul grade, magicule. Only
     * the first failure is reported; if all pass, the request is sent and the unlock sound plays
     * immediately.
     */
    private void tryUnlockSelectedSkill() {
        if (this.selectedAbility == null)
            return;
        ResourceLocation id = STSkillLockRules.skillId(this.selectedAbility);
        if (id == null)
            return;
        if (!STSkillLockRules.isSkillLocked(id)) {
            this.player.playSound(SoundEvents.ITEM_BREAK, 1.0F, 1.2F);
            this.player.displayClientMessage(Component.translatable("stextras.skill_lock.not_locked"), true);
            return;
        }
        if (STSkillLockRules.isSkillAdminLocked(id)) {
            this.player.playSound(SoundEvents.ITEM_BREAK, 1.0F, 1.2F);
            this.player.displayClientMessage(Component.translatable("stextras.skill_lock.admin.deny_unlock"), true);
            return;
        }
        if (!STSkillLockRules.isSkillValid(id)) {
            this.player.playSound(SoundEvents.ITEM_BREAK, 1.0F, 1.2F);
            this.player.displayClientMessage(Component.translatable("stextras.skill_lock.invalid_skill"), true);
            return;
        }
        final double requiredEP = STExtarsStorage.Player.getRequiredEpToUnlockSkill();
        final int requiredSoulGrade = STExtarsStorage.Player.getRequiredSoulGradeToUnlockSkill();
        final double requiredMagicule = STSkillLockRules.requiredMagicule();
        if (this.existenceData.getEP() < requiredEP) {
            this.player.playSound(SoundEvents.ITEM_BREAK, 1.0F, 1.2F);
            // The cast to long drops any fraction for display, for example 1500.7 EP shows as
            // 1500.
            this.player.displayClientMessage(Component.translatable("stextras.skill_lock.not_enough_ep", TextUtil.formatNumber((long) requiredEP)), true);
            return;
        }
        if (STExtarsStorage.Player.getSoulGrade() < requiredSoulGrade) {
            this.player.playSound(SoundEvents.ITEM_BREAK, 1.0F, 1.2F);
            this.player.displayClientMessage(Component.translatable("stextras.skill_lock.not_enough_soul_grade", requiredSoulGrade), true);
            return;
        }
        if (this.existenceData.getMagicule() < requiredMagicule) {
            this.player.playSound(SoundEvents.ITEM_BREAK, 1.0F, 1.2F);
            this.player.displayClientMessage(Component.translatable("stextras.skill_lock.not_enough_magicule", TextUtil.formatNumber((long) requiredMagicule)), true);
            return;
        }
        SkillUnlockPacket.sendToServer(id);
        this.player.playSound(STExtrasSoundEvents.SKILLLOCK_UNLOCK.get(), 1.0f, 1.0F);
    }


    /**
     * Any click outside the search field removes its focus, and handling then continues. After
     * that the scroll bar is tried first, then the left-button-only lock and unlock buttons, then
     * the list rows.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (this.searchField != null) {
            int sfX = this.searchField.getX();
            int sfY = this.searchField.getY();
            int sfW = this.searchField.getWidth();
            int sfH = this.searchField.getHeight();
            if (!RenderHelper.mouseOver(mouseX, mouseY, sfX, sfX + sfW, sfY, sfY + sfH)) {
                this.searchField.setFocused(false);
            }
        }

        if (clickedScrollBar(mouseX, mouseY)) {
            return true;
        }

        if (mouseOverLockButton(mouseX, mouseY) && button == 0) {
            tryLockSelectedSkill();
            return true;
        }

        if (mouseOverUnlockButton(mouseX, mouseY) && button == 0) {
            tryUnlockSelectedSkill();
            return true;
        }

        int rowX = this.guiLeft + LIST_X;
        int rowY = this.guiTop + LIST_Y;
        int visibleCount = Math.min(VISIBLE_ROWS, Math.max(0, filtered.size() - listStartIndex));
        int end = listStartIndex + visibleCount;
        // Uses the same start index and row rectangles as renderSkillList, so a click picks the
        // row drawn under the cursor. Any mouse button selects a row, and a new selection resets
        // the description scroll.
        for (int i = listStartIndex; i < end; i++) {
            if (RenderHelper.mouseOver(mouseX, mouseY, rowX, rowX + LIST_W, rowY, rowY + ROW_HEIGHT)) {
                this.selectedAbility = filtered.get(i);
                this.textStartIndex = 0;
                ScreenHelper.clicked();
                return true;
            }
            rowY += ROW_HEIGHT;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // While the scroll bar handles a drag, the drag is not passed on to the superclass.
        if (draggedScrollBar(mouseY)) return true;
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        // The wheel over the list moves the scroll bar. Over the description it moves one line per
        // unit of deltaY, so deltaY -1 moves down one line, and the upper limit is applied at
        // render time.
        if (RenderHelper.mouseOver(mouseX, mouseY, this.guiLeft + LIST_X, this.guiLeft + LIST_X + LIST_W, this.guiTop + LIST_Y, this.guiTop + LIST_Y + LIST_H)) {
            scrolledScrollBar(deltaY);
            return true;
        }

        if (RenderHelper.mouseOver(mouseX, mouseY, this.guiLeft + DESC_X, this.guiLeft + DESC_X + DESC_W, this.guiTop + DESC_Y, this.guiTop + DESC_Y + DESC_H)) {
            this.textStartIndex = Math.max((this.textStartIndex + (int) -deltaY), 0);
            return true;
        }

        return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    protected void updateAllAbilities() {
        this.abilities.clear();
        this.abilities.addAll(STSkillLockFilters.collectAvailableAbilities(this.player));
    }

    /**
     * scrolledScrollBar(0) moves by nothing but recomputes the scroll state against the new
     * filtered size.
     */
    protected void updateFilteredAbilities() {
        this.filtered.clear();
        this.filtered.addAll(STSkillLockFilters.filterAndSort(this.abilities, this.nameFilter, this.player));
        this.scrolledScrollBar(0);
    }

    @Override
    public int getScrollBarX() {
        return this.guiLeft + SCROLL_X;
    }

    @Override
    public int getScrollBarY() {
        return this.guiTop + SCROLL_Y;
    }

    @Override
    public int getScrollBarTotalSpace() {
        return SCROLL_H;
    }

    /**
     * The scroll bar measures the filtered list, not all abilities, so its range shrinks with the
     * search.
     */
    @Override
    public int getScrollBarListSize() {
        return this.filtered.size();
    }

    /**
     * Eight rows fit per page, so the list scrolls only when more than eight entries match.
     */
    @Override
    public int getScrollBarRenderCount() {
        return VISIBLE_ROWS;
    }

    @Override
    public float getScrollOffset() {
        return this.scrollOffset;
    }

    @Override
    public boolean isScrolling() {
        return this.scrolling;
    }

    @Override
    public void setListStartIndex(int i) {
        this.listStartIndex = i;
    }

    @Override
    public void setScrolling(boolean value) {
        this.scrolling = value;
    }

    @Override
    public void setScrollOffset(float value) {
        this.scrollOffset = value;
    }
}
