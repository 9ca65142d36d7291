/*
 * Reworks the skill tab of Tensura's ability categories screen. It swaps the background texture,
 * moves the grid of skill buttons into a tighter layout and adds a button that opens the skill
 * lock screen. Each of the three hooks acts only when the screen's ability type is SKILL. The init
 * hook runs after the original buttons exist and stores the new button in a field, which the
 * tooltip hook then draws on every frame.
 */
package org.dorlanor.stextras.mixin.tensura.client.screen;

import io.github.manasmods.tensura.client.screen.AbilityCategoriesScreen;
import io.github.manasmods.tensura.client.screen.widgets.SimpleButton;
import io.github.manasmods.tensura.util.client.ScreenHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.dorlanor.stextras.client.screen.STSkillLockScreen;
import org.dorlanor.stextras.mixin.access.SimpleScreenAccessor;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbilityCategoriesScreen.class)
public abstract class AbilityCategoriesScreenMixin {
	@Unique private static final ResourceLocation STEXTRAS_BACKGROUND_SKILL =
			ResourceLocation.fromNamespaceAndPath("stextras", "textures/gui/skill/skill_gui.png");
	@Unique private static final ResourceLocation STEXTRAS_SKILL_LOCK =
			ResourceLocation.fromNamespaceAndPath("stextras", "textures/gui/skill/skill_lock_button.png");

	@Shadow @Final protected static ResourceLocation BACKGROUND_SKILL;
	@Shadow(remap = false) @Final protected AbilityCategoriesScreen.AbilityType abilityType;

	/**
	 * Null on non-skill tabs; the tooltip hook checks it before drawing.
	 */
	@Unique private SimpleButton stextras$lockBtn;

	@Redirect(
			method = "renderBackground(Lnet/minecraft/client/gui/GuiGraphics;IIF)V",
			at = @At(value = "INVOKE",
					target = "Lnet/minecraft/client/gui/GuiGraphics;blit(Lnet/minecraft/resources/ResourceLocation;IIIIII)V")
	)
	private void stextras$swapSkillBackground(GuiGraphics g, ResourceLocation tex, int x, int y, int u, int v, int w, int h) {
		// Only the skill-tab background texture is replaced; every other blit in renderBackground
		// passes through with the same arguments.
		if (abilityType == AbilityCategoriesScreen.AbilityType.SKILL && BACKGROUND_SKILL.equals(tex)) {
			g.blit(STEXTRAS_BACKGROUND_SKILL, x, y, u, v, w, h);
		} else {
			g.blit(tex, x, y, u, v, w, h);
		}
	}

	@Inject(method = "init()V", at = @At("TAIL"))
	private void stextras$adjustSkillGrid(CallbackInfo ci) {
		// Non-skill tabs keep the original layout and get no lock button.
		if (abilityType != AbilityCategoriesScreen.AbilityType.SKILL) {
			this.stextras$lockBtn = null;
			return;
		}

		final SimpleScreenAccessor self = (SimpleScreenAccessor) this;
		final int guiLeft = self.stextras$getGuiLeft();
		final int guiTop  = self.stextras$getGuiTop();

		// old layout
		final int colX_left_old  = guiLeft + 19;
		final int colX_right_old = guiLeft + 63;
		final int y0_old         = guiTop  + 45;
		final int y1_old         = guiTop  + 83;
		final int y2_old         = guiTop  + 121;

		// new layout
		final int colX_left  = guiLeft + 19;
		final int colX_right = guiLeft + 63;
		// Columns stay at the same x, but each row moves up. Rows at guiTop+45, +83 and +121 go to
		// +39, +73 and +107, so a slot at guiTop+121 lands at guiTop+107.
		final int base_y     = guiTop  + 39;
		final int step_y     = 34;
		final int[] ys_new   = { base_y, base_y + step_y, base_y + step_y * 2 };

		final List<? extends GuiEventListener> kids = ((Screen)(Object)this).children();
		final List<AbstractWidget> moved = new ArrayList<>(6);

		for (GuiEventListener r : kids) {
			if (!(r instanceof SimpleButton b)) continue;
			final AbstractWidget w = b;
			// Only 32x32 SimpleButtons count as skill slots; any other widget is skipped.
			if (w.getWidth() != 32 || w.getHeight() != 32) continue;

			final int x = w.getX();
			final int y = w.getY();

			final boolean colOK = (x == colX_left_old) || (x == colX_right_old);
			// Maps the old row offset to row index 0, 1 or 2, or to -1 when the button sits in
			// none of the known rows.
			final int idx = (y == y0_old) ? 0 : (y == y1_old) ? 1 : (y == y2_old) ? 2 : -1;

			// A button is moved only when it matches both a known column and a known row.
			if (colOK && idx != -1) {
				int newX = (x == colX_left_old) ? colX_left : colX_right;
				int newY = ys_new[idx];
				w.setPosition(newX, newY);
				moved.add(w);
			}
		}

		// With no slot recognised, the method ends without creating a lock button.
		if (moved.isEmpty()) return;

		final int uniqueX = colX_left;
		final int uniqueY = ys_new[2];
		final int btnX = uniqueX + 30;
		// Places the button under the bottom-left slot. For example, x = guiLeft+19+30 =
		// guiLeft+49 and y = guiTop+107+32 = guiTop+139.
		final int btnY = uniqueY + 32;

		stextras$lockBtn = new SimpleButton(
				btnX, btnY, 16, 17,
				STEXTRAS_SKILL_LOCK,
				null,
				Component.translatable("stextras.ability_categories_screen.skill_lock"),
				b -> ScreenHelper.clicked(() -> ScreenHelper.openScreen(new STSkillLockScreen()))
        );

		// Only the children list gets the button, so it receives input events but is drawn by the
		// tooltip hook below.
		stextras$registerChild(stextras$lockBtn);
	}

	/**
	 * Depends on children() returning the screen's own modifiable list, so that the add reaches
	 * the list used for input dispatch.
	 */
	@Unique
	private void stextras$registerChild(GuiEventListener listener) {
		((List<GuiEventListener>) ((Screen)(Object)this).children()).add(listener);
	}

	@Inject(method = "renderTooltip(Lnet/minecraft/client/gui/GuiGraphics;II)V", at = @At("HEAD"))
	private void stextras$renderLockButton(GuiGraphics graphics, int mouseX, int mouseY, CallbackInfo ci) {
		if (abilityType != AbilityCategoriesScreen.AbilityType.SKILL || stextras$lockBtn == null) return;
		// Drawn at the start of tooltip rendering, so any tooltip drawn afterwards appears on top;
		// the partial tick is passed as 0.
		stextras$lockBtn.render(graphics, mouseX, mouseY, 0f);
	}
}
