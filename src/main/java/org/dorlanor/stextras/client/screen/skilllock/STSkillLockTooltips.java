/*
 * Builds the text that explains why locking or unlocking is unavailable and what unlocking costs.
 * Rules come from STSkillLockRules, and costs and soul grade come from STExtarsStorage.Player.
 * Reasons are translation keys with arguments, while cost lines are literal English text. Each
 * reason method checks causes in a fixed order and returns the first that applies, so reordering
 * the checks changes which message the player sees.
 */
package org.dorlanor.stextras.client.screen.skilllock;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.utils.TextUtil;
import org.jetbrains.annotations.Nullable;

/**
 * Builds tooltip {@link Component} lines for the skill-lock screen.
 *
 * <p>All methods are free of side effects.</p>
 */
public final class STSkillLockTooltips {

   private STSkillLockTooltips() {
   }

   /**
    * The order is: no selection, invalid, already locked, no free slot, temporary. The generic
    * message covers a refusal from storage for any cause not checked here.
    */
   public static Component lockDisabledReason(@Nullable ManasSkillInstance selectedAbility) {
      if (selectedAbility == null) {
         return Component.translatable("stextras.skill_lock.cannot_lock.no_selection");
      }
      ResourceLocation id = STSkillLockRules.skillId(selectedAbility);
      if (id == null || !STSkillLockRules.isSkillValid(id)) {
         return Component.translatable("stextras.skill_lock.invalid_skill");
      }
      if (STSkillLockRules.isSkillLocked(id)) {
         return Component.translatable("stextras.skill_lock.already_locked");
      }
      if (!STSkillLockRules.canLockSkill()) {
         return Component.translatable("stextras.skill_lock.no_slots");
      }
      if (selectedAbility.isTemporarySkill()) {
         return Component.translatable("stextras.skill_lock.cannot_lock.temporary");
      }
      return Component.translatable("stextras.skill_lock.cannot_lock.generic");
   }

   public static List<Component> unlockTooltip(@Nullable ManasSkillInstance selectedAbility, IExistence existenceData) {
      List<Component> tooltip = new ArrayList<>();

      // Costs are read once and used both for the labels and for colouring the lines.
      int requiredSoulGrade = STExtarsStorage.Player.getRequiredSoulGradeToUnlockSkill();
      double requiredEP = STExtarsStorage.Player.getRequiredEpToUnlockSkill();
      double requiredMagicule = STExtarsStorage.Player.getRequiredMagiculeToUnlockSkill();

      tooltip.add(Component.literal("Requirements").withStyle(ChatFormatting.GOLD));

      boolean enabled = STSkillLockRules.canUnlockSelectedSkill(selectedAbility, existenceData);
      ResourceLocation id = STSkillLockRules.skillId(selectedAbility);

      // When unlocking is disabled, each cost line is red if the player falls short and gray
      // otherwise; for example, 5,000 magicule against a cost of 10,000 turns the MP line red. The
      // failure reason is added last.
      if (!enabled) {
         // Failure case — add requirement breakdown first, then reason
         tooltip.add(Component.empty());
         // For an admin-locked skill the cost lines are left out, so its tooltip shows only the
         // heading, a blank line and the reason.
         if (!STSkillLockRules.isSkillAdminLocked(id)) {
            tooltip.add(Component.literal("Soul Grade Cost: " + requiredSoulGrade)
                  .withStyle(STExtarsStorage.Player.getSoulGrade() >= requiredSoulGrade ? ChatFormatting.GRAY : ChatFormatting.RED));
            // Costs are cast to long before formatting, so the number shown drops any fractional
            // part.
            tooltip.add(Component.literal("MP Cost: " + TextUtil.formatNumber((long) requiredMagicule))
                  .withStyle(existenceData.getMagicule() >= requiredMagicule ? ChatFormatting.GRAY : ChatFormatting.RED));
            tooltip.add(Component.literal("EP Needed: " + TextUtil.formatNumber((long) requiredEP))
                  .withStyle(existenceData.getEP() >= requiredEP ? ChatFormatting.GRAY : ChatFormatting.RED));
         }
         // copy() produces a mutable component so the red style can be applied to the translated
         // reason.
         tooltip.add(unlockFailureReason(selectedAbility, existenceData).copy()
               .withStyle(ChatFormatting.RED));
      } else {
         // When unlocking is enabled, all cost lines are gray whatever the player's values are.
         if (!STSkillLockRules.isSkillAdminLocked(id)) {
            tooltip.add(Component.literal("Soul Grade Cost: " + requiredSoulGrade).withStyle(ChatFormatting.GRAY));
            tooltip.add(Component.literal("MP Cost: " + TextUtil.formatNumber((long) requiredMagicule)).withStyle(ChatFormatting.GRAY));
            tooltip.add(Component.literal("EP Needed: " + TextUtil.formatNumber((long) requiredEP)).withStyle(ChatFormatting.GRAY));
         }
      }

      return tooltip;
   }

   public static Component unlockFailureReason(@Nullable ManasSkillInstance selectedAbility, IExistence existenceData) {
      if (selectedAbility == null) {
         return Component.translatable("stextras.skill_lock.cannot_unlock.no_selection");
      }
      ResourceLocation id = STSkillLockRules.skillId(selectedAbility);

      double requiredEP = STExtarsStorage.Player.getRequiredEpToUnlockSkill();
      int requiredSoulGrade = STExtarsStorage.Player.getRequiredSoulGradeToUnlockSkill();
      double requiredMagicule = STExtarsStorage.Player.getRequiredMagiculeToUnlockSkill();

      if (id == null) {
         return Component.translatable("stextras.skill_lock.invalid_skill");
      }
      // The admin lock is reported before validity, so an admin-locked skill that is also invalid
      // shows the admin message. This matches the filter, which keeps such skills in the list.
      if (STSkillLockRules.isSkillAdminLocked(id)) {
         return Component.translatable("stextras.skill_lock.admin.deny_unlock");
      }
      if (!STSkillLockRules.isSkillValid(id)) {
         return Component.translatable("stextras.skill_lock.invalid_skill");
      }
      if (!STSkillLockRules.isSkillLocked(id)) {
         return Component.translatable("stextras.skill_lock.not_locked");
      }
      // Soul grade is checked before EP and magicule, so a player short on all three sees only the
      // soul-grade message, with the required grade as its argument.
      if (STExtarsStorage.Player.getSoulGrade() < requiredSoulGrade) {
         return Component.translatable("stextras.skill_lock.not_enough_soul_grade", requiredSoulGrade);
      }
      if (existenceData.getEP() < requiredEP) {
         return Component.translatable("stextras.skill_lock.not_enough_ep", TextUtil.formatNumber((long) requiredEP));
      }
      if (existenceData.getMagicule() < requiredMagicule) {
         return Component.translatable("stextras.skill_lock.not_enough_magicule",
               TextUtil.formatNumber((long) requiredMagicule));
      }
      return Component.translatable("stextras.skill_lock.cannot_unlock.generic");
   }
}
