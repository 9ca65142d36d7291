/* Small replacement for ManasCore's SkillEvents (library): events fired by the skill storage when a skill is learned or removed. */
package io.github.manasmods.manascore.skill.api;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.architectury.event.EventResult;
import io.github.manasmods.manascore.network.api.util.Changeable;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public interface SkillEvents {
    /** Interrupt with false to keep the skill from being learned; the message (may be null) is sent to the learner. */
    Event<UnlockSkill> UNLOCK_SKILL = EventFactory.createEventResult(UnlockSkill.class);
    /** Interrupt with false to keep the skill, unless forceRemove is set to true. */
    Event<RemoveSkill> REMOVE_SKILL = EventFactory.createEventResult(RemoveSkill.class);

    interface UnlockSkill {
        EventResult unlockSkill(ManasSkillInstance instance, LivingEntity owner, Changeable<Component> unlockMessage);
    }

    interface RemoveSkill {
        EventResult removeSkill(ManasSkillInstance instance, LivingEntity owner, Changeable<Boolean> forceRemove);
    }
}
