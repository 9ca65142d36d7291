/* Small replacement for ManasCore's RaceEvents (library): fired when an entity's race is set. */
package io.github.manasmods.manascore.race.api;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.architectury.event.EventResult;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

public interface RaceEvents {
    /** Interrupt with false to keep the old race. */
    Event<SetRace> SET_RACE = EventFactory.createEventResult(SetRace.class);

    interface SetRace {
        EventResult set(@Nullable ManasRaceInstance oldRace, LivingEntity owner, ManasRaceInstance newRace, boolean evolution);
    }
}
