/*
 * Adds a Prestige tab to the main stats screen and restyles that screen. After the screen builds
 * its widgets, the settings tab is shifted down and right, and a prestige button is put where it
 * was. The background and settings textures are swapped in the constructor. The race-stats panel
 * is replaced by a custom text layout. The reset-counter tooltip is replaced by a checklist of
 * prestige requirements. Three injected methods share state: init stores the prestige button in a
 * field, and the background render hook later draws it.
 */
package org.dorlanor.stextras.mixin.tensura.client.screen;

import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.client.screen.MainScreen;
import io.github.manasmods.tensura.client.screen.widgets.SimpleButton;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.Alignment;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.client.RenderHelper;
import io.github.manasmods.tensura.util.client.ScreenHelper;

import java.awt.Color;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

import org.dorlanor.stextras.client.screen.STPrestigeScreens;
import org.dorlanor.stextras.mixin.access.SimpleScreenAccessor;
import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.utils.PrestigeUtils;
import org.dorlanor.stextras.utils.TextUtil;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MainScreen.class)
public abstract class MainScreenMixin {
    @Unique private static final int SETTINGS_Y_OFFSET = 21;
    @Unique private static final int SETTINGS_X_OFFSET = 4;
    @Unique private static final String SETTINGS_TEXTURE = "textures/gui/settings_tab_button.png";
    @Unique private static final String BACKGROUND_TEXTURE = "textures/gui/main/main_gui.png";
    @Unique private static final String ST_PRESTIGE_TEXTURE = "textures/gui/st_prestige_tab.png";
    /**
     * Mutable lets the constructor hook below reassign these final fields of the target screen.
     */
    @Shadow @Mutable @Final protected ResourceLocation BACKGROUND;
    @Shadow @Mutable @Final protected ResourceLocation SETTINGS;
    /**
     * Null until init finds a settings tab; only then is the button created, so the render hook
     * checks for null.
     */
    @Unique private SimpleButton stextras$prestigeButton;

    /**
     * Runs at TAIL so the screen's own widgets already exist in children() when the search below
     * runs.
     */
    @Inject(method = "init()V", at = @At("TAIL"))
    private void stextras$moveSettingsAndAddPrestige(CallbackInfo ci) {
        Screen self = (Screen) (Object) this;
        List<? extends GuiEventListener> children = self.children();

        AbstractWidget settingsBtn = null;
        // Starts at the smallest int so the first matching widget always becomes the candidate;
        // later matches replace it only when strictly further right, so on equal x the first one
        // wins.
        int rightMostX = Integer.MIN_VALUE;

        // The settings tab is the right-most 24x21 widget
        for (GuiEventListener r : children) {
            if (r instanceof AbstractWidget w
                    && w.getWidth() == 24 && w.getHeight() == 21) {
                int x = w.getX();
                if (x > rightMostX) { rightMostX = x; settingsBtn = w; }
            }
        }

        // If no 24x21 widget exists, nothing is moved and no prestige button is made.
        if (settingsBtn != null) {
            // The original position is kept before moving, because the prestige button takes
            // exactly that spot. With the offsets, a tab at (200, 30) moves to (204, 51) and the
            // new button sits at (200, 30).
            int originalX = settingsBtn.getX(), originalY = settingsBtn.getY();
            settingsBtn.setY(originalY + SETTINGS_Y_OFFSET);
            settingsBtn.setX(originalX + SETTINGS_X_OFFSET);

            ResourceLocation prestigeTex = ResourceLocation.fromNamespaceAndPath("stextras", ST_PRESTIGE_TEXTURE);

            SimpleButton prestige = new SimpleButton(
                    originalX, originalY, 24, 21,
                    prestigeTex, null,
                    Component.translatable("stextras.prestige_tab"),
                    onPress -> ScreenHelper.openScreen(new STPrestigeScreens())
            );

            stextras$prestigeButton = prestige;
            // Added only to the children list, so it gets mouse input but is not in the screen's
            // renderable list; the renderBackground hook draws it instead.
            stextras$registerChild(prestige);
        }
    }

    /**
     * Runs at the constructor's TAIL, after the original field assignments, so these values
     * replace them rather than being overwritten.
     */
    @Inject(method = "<init>()V", at = @At("TAIL"))
    private void stextras$swapTextures(CallbackInfo ci) {
        BACKGROUND = ResourceLocation.fromNamespaceAndPath("stextras", BACKGROUND_TEXTURE);
        SETTINGS = ResourceLocation.fromNamespaceAndPath("stextras", SETTINGS_TEXTURE);
    }

    /**
     * Draws the button after the background so it appears above it. Without this hook it would
     * still react to clicks but stay invisible.
     */
    @Inject(method = "renderBackground(Lnet/minecraft/client/gui/GuiGraphics;IIF)V", at = @At("TAIL"))
    private void stextras$renderPrestigeButton(GuiGraphics graphics,
                                               int mouseX, int mouseY,
                                               float partialTicks, CallbackInfo ci) {
        if (stextras$prestigeButton != null) {
            stextras$prestigeButton.render(graphics, mouseX, mouseY, partialTicks);
        }
    }

    // Overwrites the original renderRaceStats method
    @Inject(method = "renderRaceStats", at = @At("HEAD"), cancellable = true, remap = false)
    private void stextras$drawCustomTextBlocks(GuiGraphics graphics, int mX, int mY, CallbackInfo ci) {
        // Cancelling at HEAD means none of the original panel is drawn; everything below is the
        // whole replacement. remap is false because the target method belongs to the mod, not to
        // Minecraft.
        ci.cancel(); //Stop the Original Method from running

        int guiLeft = ((SimpleScreenAccessor) (Object) this).stextras$getGuiLeft();
        int guiTop = ((SimpleScreenAccessor) (Object) this).stextras$getGuiTop();
        Font font = Minecraft.getInstance().font;
        LocalPlayer player = Minecraft.getInstance().player;
        // With no local player, or (below) no race, the method returns with the panel left empty.
        if (player == null) return;
        IExistence existenceData = TensuraStorages.getExistenceFrom(player);

        Optional<ManasRaceInstance> optional = RaceAPI.getRaceFrom(player).getRace();
        if (optional.isEmpty()) return;
        ManasRaceInstance race = optional.get();
        Alignment alignment = existenceData.getAlignment();
        String raceName = race.getDisplayName().getString();
        // Race name colour depends on alignment; any alignment not listed falls back to white.
        Color color = switch (alignment) {
            case CHAOS -> Color.RED;
            case MAJIN -> Color.MAGENTA;
            case HOLY -> Color.YELLOW;
            default -> Color.WHITE;
        };
        double mana = existenceData.getMagicule(), aura = existenceData.getAura();
        double maxMana = player.getAttributeValue(TensuraAttributes.MAX_MAGICULE), maxAura = player.getAttributeValue(TensuraAttributes.MAX_AURA);
        // The race name line is the top of a column at x = guiLeft + 95; soul grade and soul
        // points follow 16 and 32 pixels lower.
        graphics.drawString(font, raceName, guiLeft + 95, guiTop + 36, color.getRGB());

        // ---- Soul Grade (directly beneath Race Name) ----
        Component soulGradeLabel = STExtarsStorage.Player.soulGradeLabel();
        // The line shows the grade label. Hovering it shows a tooltip built from the raw grade
        // value.
        RenderHelper.drawTextWithTooltip(
            graphics,
            font,
            Component.translatable("stextras.main_menu.soul_grade", soulGradeLabel).getString(),
            guiLeft + 95,
            guiTop + 36 + 16,
            Color.WHITE.getRGB(),
            mX,
            mY,
            Component.translatable("stextras.main_menu.soul_grade.hover", STExtarsStorage.Player.getSoulGrade()),
            (MainScreen)(Object)this
        );

        // ---- Soul Points ----
        graphics.drawString(
            font,
            Component.translatable("tensura.main_menu.souls", existenceData.getSoulPoints()/100/10.0),
            guiLeft + 95,
            guiTop + 36 + 32,
            Color.WHITE.getRGB()
        );

        //Max Existence Points
        RenderHelper.drawTextWithTooltip(graphics, font,
            Component.translatable("tensura.main_menu.existence_points", RenderHelper.getShortenedNumber(maxMana + maxAura)).getString(),
            guiLeft + 13, guiTop + 108 + 36, Color.ORANGE.getRGB(),
            mX, mY, Component.translatable("tensura.main_menu.existence_points", Math.round(maxMana + maxAura)),
            (MainScreen) (Object) this);

        //Magicule
        RenderHelper.drawTextWithTooltip(graphics, font,
            Component.translatable("tensura.main_menu.magicule", RenderHelper.getShortenedNumber(mana), RenderHelper.getShortenedNumber(maxMana)).getString(),
            guiLeft + 95, guiTop + 93, Color.WHITE.getRGB(),
            mX, mY, Component.translatable("tensura.main_menu.magicule", Math.round(mana), Math.round(maxMana)),
            (MainScreen) (Object) this);

        //Aura
        RenderHelper.drawTextWithTooltip(graphics, font,
            Component.translatable("tensura.main_menu.aura", RenderHelper.getShortenedNumber(aura), RenderHelper.getShortenedNumber(maxAura)).getString(),
            guiLeft + 95, guiTop + 114, Color.WHITE.getRGB(),
            mX, mY, Component.translatable("tensura.main_menu.aura", Math.round(aura), Math.round(maxAura)),
            (MainScreen) (Object) this);

        // Reincarnation Essence
        RenderHelper.drawTextWithTooltip(graphics, font,
            Component.translatable("stextras.main_menu.reincarnation_essence", RenderHelper.getShortenedNumber(STExtarsStorage.Player.getReincarnationEssence())).getString(),
            guiLeft + 95, guiTop + 135, Color.WHITE.getRGB(),
            mX, mY, Component.translatable("stextras.main_menu.reincarnation_essence_hover", STExtarsStorage.Player.getReincarnationEssence()),
            (MainScreen) (Object) this);
    }

    // Replaces the reset counter tooltip with the prestige requirement list
    @Inject(method = "getResetCounterProgress", at = @At("RETURN"), cancellable = true, require = 0)
    private void stextras$modifyResetCounterProgress(CallbackInfoReturnable<Component> cir) {
        cir.setReturnValue(stextras$buildPrestigeRequirements());
    }

    /**
     * Builds five checks in a fixed order. Each one adds a coloured line, and any check that fails
     * clears allMet. The header only gets the ready banner if all five pass.
     */
    @Unique
    private Component stextras$buildPrestigeRequirements() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return Component.empty();

        // The style is set on the root "  " literal, so appended entries inherit bold unless they
        // set it themselves; they only set colours.
        MutableComponent component = Component.literal("  ").append(Component.literal(TextUtil.toSmallCaps("Prestige Requirements")))
            .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD);

        boolean allMet = true;

        // The check passes when the race has no next evolutions. A player with no race counts as
        // not met.
        boolean maxEvo = RaceAPI.getRaceFrom(player).getRace()
                .map(race -> race.getNextEvolutions(player).isEmpty())
                .orElse(false);
        component.append("\n").append(stextras$formatEntry("Max Evo", "Completed", maxEvo));
        if (!maxEvo) {
            allMet = false;
        }

        IExistence existence = TensuraStorages.getExistenceFrom(player);
        // Being either a true hero or a true demon lord is enough.
        boolean awaken = existence.isTrueHero() || existence.isTrueDemonLord();
        component.append("\n").append(stextras$formatEntry("Awakened", "Completed", awaken));
        if (!awaken) {
            allMet = false;
        }

        int currentRe = STExtarsStorage.Client.player().getReincarnationEssence();
        // The essence cost depends on the current reset counter. Essence is read from client
        // storage here, not from the player storage used by the stats panel.
        int requiredRe = PrestigeUtils.getReincarnationEssenceCost(TensuraStorages.getPlayerDataFrom(player).getResetCounter());
        // Having exactly the required amount passes: 500 of 500 is met, 499 of 500 is not.
        boolean enoughRe = currentRe >= requiredRe;

        String reProgress = TextUtil.formatNumber(currentRe) + " / " + TextUtil.formatNumber(requiredRe);
        component.append("\n").append(stextras$formatEntry("Essence", reProgress, enoughRe));
        if (!enoughRe) {
            allMet = false;
        }

        int kills = STExtarsStorage.Client.bossKills();
        int requiredKills = PrestigeUtils.requiredBossKills(TensuraStorages.getPlayerDataFrom(player).getResetCounter());
        boolean bossMet = kills >= requiredKills;
        component.append("\n").append(stextras$formatEntry("Boss Kills", kills + "/" + requiredKills, bossMet));
        if (!bossMet) {
            allMet = false;
        }

        // The check passes only when no quest in the REQUIRED category is active.
        boolean questsDone = STExtarsStorage.Client.quests().active(QuestCategory.REQUIRED).isEmpty();
        component.append("\n").append(stextras$formatEntry("Quests", "Completed", questsDone));
        if (!questsDone) {
            allMet = false;
        }

        if (allMet) {
            // Green bold is set on the new root, so the check mark and the appended text inherit
            // it unless they set their own style; the requirement list keeps its gold header.
            return Component.literal("  ")
                    .append(Component.literal("✔ " + TextUtil.toSmallCaps("Ready to Prestige"))).withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD)
                    .append("\n\n").append(component)
                    .append("\n\n").append(Component.literal(TextUtil.toSmallCaps("Character reset to pres")).withStyle(ChatFormatting.GREEN));
        } else {
            // When any check fails, the ready banner is left out and the list is returned
            // directly.
            return component
                    .append("\n\n").append(Component.literal(TextUtil.toSmallCaps("Character reset to pres")).withStyle(ChatFormatting.GREEN));
        }
    }

    /**
     * Makes one line of the form bullet, label, value, icon. The bullet, value and icon are green
     * or white with a check when met, and red with a cross when not; the label is always grey.
     */
    @Unique
    private Component stextras$formatEntry(String label, String value, boolean isMet) {
        MutableComponent bullet = Component.literal("  ● ").withStyle(isMet ? ChatFormatting.GREEN : ChatFormatting.RED);
        MutableComponent labelComp = Component.literal(TextUtil.toSmallCaps(label) + ": ").withStyle(ChatFormatting.GRAY);
        MutableComponent valueComp = Component.literal(value).withStyle(isMet ? ChatFormatting.WHITE : ChatFormatting.RED);
        MutableComponent icon = Component.literal(isMet ? " ✔" : " ✘").withStyle(isMet ? ChatFormatting.DARK_GREEN : ChatFormatting.DARK_RED);
        return bullet.append(labelComp).append(valueComp).append(icon);
    }

    /**
     * Reads essence from player storage, the same source the stats panel uses.
     */
    @Unique
    private int stextras$getReincarnationEssence() {
        return STExtarsStorage.Player.getReincarnationEssence();
    }

    /**
     * Casts the wildcard children() list to add to it, which only works if the screen returns its
     * own mutable backing list.
     */
    @Unique
    private void stextras$registerChild(GuiEventListener listener) {
        ((List<GuiEventListener>) ((Screen) (Object) this).children()).add(listener);
    }
}
