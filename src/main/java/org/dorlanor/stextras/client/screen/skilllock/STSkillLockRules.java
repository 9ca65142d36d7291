/*
 * Answers the skill-lock screen's yes/no questions by turning a skill instance into its registry
 * id and passing that id to STExtarsStorage.Player. The filter and tooltip builders call these
 * methods, so the list, the buttons and the tooltips all apply the same rules.
 */
package org.dorlanor.stextras.client.screen.skilllock;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.resources.ResourceLocation;

import org.dorlanor.stextras.storage.STExtarsStorage;
import org.jetbrains.annotations.Nullable;

/**
 * Thin wrapper around {@link STExtarsStorage.Player} for skill-lock rule queries.
 */
public final class STSkillLockRules {

   private STSkillLockRules() {
   }

   @Nullable
   public static ResourceLocation skillId(@Nullable ManasSkillInstance selectedAbility) {
      // A null selection gives a null id, and every caller here treats a null id as not allowed.
      if (selectedAbility == null) {
         return null;
      }
      ManasSkill skill = selectedAbility.getSkill();
      return SkillAPI.getSkillRegistry().getId(skill);
   }

   public static boolean canLockSelectedSkill(@Nullable ManasSkillInstance selectedAbility) {
      // Temporary skills are refused before storage is asked, so they can never be locked from
      // this screen.
      if (selectedAbility == null || selectedAbility.isTemporarySkill()) {
         return false;
      }
      ResourceLocation id = skillId(selectedAbility);
      return id != null && STExtarsStorage.Player.canLockSkill(id);
   }

   public static boolean canUnlockSelectedSkill(@Nullable ManasSkillInstance selectedAbility, IExistence existenceData) {
      ResourceLocation id = skillId(selectedAbility);
      // The player's current EP and magicule are passed so that storage can compare them with its
      // own costs; there is no temporary-skill check on this path.
      return id != null
            && STExtarsStorage.Player.canUnlockSkill(id, existenceData.getEP(), existenceData.getMagicule());
   }

   public static boolean canLockSkill() {
      return STExtarsStorage.Player.hasAvailableSkillLockSlot();
   }

   public static int getMaxLocksForSoulGrade(int soulGrade) {
      return STExtarsStorage.Player.getMaxLocksForSoulGradeLevel(soulGrade);
   }

   /**
    * Unlike the other checks, this one passes a null id straight to storage.
    */
   public static boolean isSkillValid(@Nullable ResourceLocation skill) {
      return STExtarsStorage.Player.isSkillValid(skill);
   }

   public static boolean isSkillLocked(@Nullable ResourceLocation skill) {
      return skill != null && STExtarsStorage.Player.isSkillLocked(skill);
   }

   public static boolean isSkillAdminLocked(@Nullable ResourceLocation skill) {
      return skill != null && STExtarsStorage.Player.isSkillAdminLocked(skill);
   }

   public static double requiredMagicule() {
      return STExtarsStorage.Player.getRequiredMagiculeToUnlockSkill();
   }
}
