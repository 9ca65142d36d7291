/*
 * Turns a player's learned skills into the list shown on the skill-lock screen.
 * collectAvailableAbilities gathers the learned instances and prunes them, then filterAndSort
 * narrows that list by search text or an "f:" keyword and orders it by display name. Pruning uses
 * STSkillLockRules for the registry id and the valid and admin-locked checks. Neither method keeps
 * state between calls, and each returns a new list.
 */
package org.dorlanor.stextras.client.screen.skilllock;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.TensuraSkill;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * Stateless helpers for collecting, filtering, and sorting skill list entries.
 */
public final class STSkillLockFilters {

   private STSkillLockFilters() {
   }

   public static List<ManasSkillInstance> collectAvailableAbilities(Player player) {
      List<ManasSkillInstance> abilities = new ArrayList<>();
      // Any throwable from the skill lookup is swallowed, so a failure leaves the list empty
      // instead of breaking the screen.
      try {
         SkillStorage skillsContainer = SkillAPI.getSkillsFrom(player);
         if (skillsContainer != null) {
            for (ManasSkillInstance instance : skillsContainer.getLearnedSkills()) {
               if (instance != null) {
                  abilities.add(instance);
               }
            }
         }
      } catch (Throwable ignored) {
      }

      // An entry stays only if it has a display name, its skill is a TensuraSkill, it has a
      // registry id, and that id is valid or admin-locked, so admin-locked skills stay listed even
      // when they are not valid.
      abilities.removeIf(instance -> {
         if (instance.getDisplayName() == null) {
            return true;
         }
         if (!(instance.getSkill() instanceof TensuraSkill)) {
            return true;
         }
         ResourceLocation id = STSkillLockRules.skillId(instance);
         return id == null
               || (!STSkillLockRules.isSkillValid(id) && !STSkillLockRules.isSkillAdminLocked(id));
      });

      return abilities;
   }

   public static List<ManasSkillInstance> filterAndSort(List<ManasSkillInstance> abilities, String nameFilter, Player player) {
      List<ManasSkillInstance> filtered = new ArrayList<>();
      // A null or blank filter keeps every entry; any other filter is trimmed first, so " f:active
      // " works the same as "f:active".
      if (nameFilter == null || nameFilter.isBlank()) {
         filtered.addAll(abilities);
      } else {
         filtered.addAll(abilities.stream()
               .filter(buildPredicate(nameFilter.trim(), player))
               .toList());
      }
      // Sorting uses the display-name string, not the skill name that text search matches, and the
      // comparison is case-sensitive, so "Zeal" comes before "apple".
      filtered.sort(Comparator.comparing(instance ->
            instance.getDisplayName() == null ? "" : instance.getDisplayName().getString()
      ));
      return filtered;
   }

   private static Predicate<ManasSkillInstance> buildPredicate(String filter, Player player) {
      String normalized = filter.toLowerCase(Locale.ROOT);
      return instance -> {
         ManasSkill base = instance.getSkill();
         if (!(base instanceof TensuraSkill skill)) {
            return false;
         }
         // A keyword has to match the whole lowercased filter exactly; text such as "f:act" falls
         // through to the name substring search.
         return switch (normalized) {
            // A skill counts as active or passive depending on whether it can be put in slot 0 for
            // this player.
            case "f:active"     -> skill.canBeSlotted(instance, player, 0);
            case "f:passive"    -> !skill.canBeSlotted(instance, player, 0);
            case "f:mastered"   -> instance.isMastered(player);
            // Mastery 0 counts as learned and any negative mastery as learning, so the two
            // keywords split on zero.
            case "f:learned"    -> instance.getMastery() >= 0 || instance.isMastered(player);
            case "f:learning"   -> instance.getMastery() < 0;
            case "f:temporary"  -> instance.isTemporarySkill();
            case "f:toggleable" -> instance.canBeToggled(player);
            case "f:toggledon"  -> instance.isToggled();
            case "f:toggledoff" -> instance.canBeToggled(player) && !instance.isToggled();
            default -> {
               Component name = skill.getName();
               // A skill with a null name passes every text search.
               yield name == null
                     || name.getString().toLowerCase(Locale.ROOT).contains(normalized);
            }
         };
      };
   }
}
