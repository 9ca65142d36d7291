/* Stand-in for Tensura's SkillUtils (host, not the real mod): skill ownership and interaction checks. */
package io.github.manasmods.tensura.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class SkillUtils {
    private SkillUtils() {
    }

    public static boolean hasSkill(Entity entity, ManasSkill skill) {
        return entity instanceof LivingEntity living && skill != null && SkillAPI.getSkillsFrom(living).getSkill(skill).isPresent();
    }

    /**
     * Whether the entity may not interact (use items, press skills) right now. The main states (dead or removed)
     * are skipped when ignoreMainStates is true.
     */
    public static boolean shouldCancelInteraction(LivingEntity entity, boolean ignoreMainStates) {
        if (entity == null) return true;
        return !ignoreMainStates && !entity.isAlive();
    }
}
