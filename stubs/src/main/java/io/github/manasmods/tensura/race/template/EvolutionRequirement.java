/* Stand-in for Tensura's EvolutionRequirement (host, not the real mod): one condition of evolving into a race; a
   race weighs its requirements (weights summing to 100) and evolution needs the weighted progress to reach 100. */
package io.github.manasmods.tensura.race.template;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public interface EvolutionRequirement {
    /** Progress from 0 to 1. */
    double getProgress(LivingEntity entity);

    /** Reach the max EP. */
    record EPRequirement(double ep) implements EvolutionRequirement {
        public double getProgress(LivingEntity entity) {
            return Math.min(1, EnergyHelper.getMaxEP(entity) / ep);
        }
    }

    /** Defeat this many bosses. */
    record BossRequirement(int bosses) implements EvolutionRequirement {
        public double getProgress(LivingEntity entity) {
            int kills = entity instanceof Player player ? TensuraStorages.getPlayerDataFrom(player).getBossKills() : 0;
            return Math.min(1, (double) kills / bosses);
        }
    }

    /** Have the skill (mastered, when required). */
    record AbilityRequirement(ManasSkill skill, boolean mastered) implements EvolutionRequirement {
        public double getProgress(LivingEntity entity) {
            ManasSkillInstance instance = SkillAPI.getSkillsFrom(entity).getSkill(skill).orElse(null);
            return instance == null || mastered && !instance.isMastered(entity) ? 0 : 1;
        }
    }
}
