/* Stand-in for Tensura's TensuraSkillEvents (host, not the real mod): skill plunder (stealing or copying a skill). */
package io.github.manasmods.tensura.event;

import java.util.Optional;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.architectury.event.EventResult;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import net.minecraft.world.entity.LivingEntity;

public interface TensuraSkillEvents {
    Event<SkillPlunder> SKILL_PLUNDER = EventFactory.createEventResult();

    @FunctionalInterface
    interface SkillPlunder {
        /** source takes (or copies, when copied) the skill from target. */
        EventResult plunder(LivingEntity target, LivingEntity source, boolean copied, Optional<ManasSkill> skill);
    }
}
