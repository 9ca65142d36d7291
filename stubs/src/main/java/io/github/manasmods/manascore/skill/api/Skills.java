/* Small replacement for ManasCore's Skills (library): the learned skills of one entity. */
package io.github.manasmods.manascore.skill.api;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.Optional;

public interface Skills {
    @Nullable
    LivingEntity getOwner();

    Collection<ManasSkillInstance> getLearnedSkills();

    Optional<ManasSkillInstance> getSkill(ResourceLocation skillId);

    default Optional<ManasSkillInstance> getSkill(ManasSkill skill) {
        ResourceLocation id = skill.getRegistryName();
        return id == null ? Optional.empty() : getSkill(id);
    }

    /** Learns the instance unless a skill with its id is already learned or SkillEvents.UNLOCK_SKILL cancels. */
    boolean learnSkill(ManasSkillInstance instance, @Nullable Component unlockMessage);

    default boolean learnSkill(ManasSkill skill) {
        return learnSkill(skill.createDefaultInstance(), null);
    }

    /** Removes the skill unless SkillEvents.REMOVE_SKILL cancels; true if it was removed. */
    boolean forgetSkill(ResourceLocation skillId);

    void markDirty();

    boolean isDirty();
}
