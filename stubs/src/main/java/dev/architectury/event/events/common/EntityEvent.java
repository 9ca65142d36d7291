/* Small replacement for Architectury's EntityEvent (library): LIVING_DEATH, fired by the world stand-in's LivingEntity.die. */
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.architectury.event.EventResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public interface EntityEvent {
    /** A result that interrupts with false cancels the death. */
    Event<LivingDeath> LIVING_DEATH = EventFactory.createEventResult(LivingDeath.class);

    interface LivingDeath {
        EventResult die(LivingEntity entity, DamageSource source);
    }
}
