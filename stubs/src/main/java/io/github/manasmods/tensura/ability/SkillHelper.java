/* Stand-in for Tensura's SkillHelper (host, not the real mod): learning skills with an optional removal time. */
package io.github.manasmods.tensura.ability;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

public final class SkillHelper {
    public static boolean learnSkill(LivingEntity entity, ManasSkillInstance instance) {
        return learnSkill(entity, instance, -1, null);
    }

    /** removeTime in ticks; -1 (or any value of 0 or less) learns the skill for good. */
    public static boolean learnSkill(LivingEntity entity, ManasSkillInstance instance, int removeTime) {
        return learnSkill(entity, instance, removeTime, null);
    }

    /** True when the skill was newly learned; the message is sent to a player who learns it. */
    public static boolean learnSkill(LivingEntity entity, ManasSkillInstance instance, int removeTime, @Nullable Component message) {
        if (entity == null || instance == null) return false;
        if (removeTime > 0) instance.setRemoveTime(removeTime);
        return SkillAPI.getSkillsFrom(entity).learnSkill(instance, message);
    }
}
