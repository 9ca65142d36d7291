/* Small replacement for ManasCore's Races (library): the race of one entity. */
package io.github.manasmods.manascore.race.api;

import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

import java.util.Optional;

public interface Races {
    @Nullable
    LivingEntity getOwner();

    Optional<ManasRaceInstance> getRace();

    /** Sets the race unless RaceEvents.SET_RACE cancels; learns the new race's intrinsic skills. */
    boolean setRace(ManasRaceInstance instance, boolean evolution);

    default boolean setRace(ManasRace race, boolean evolution) {
        return setRace(race.createDefaultInstance(), evolution);
    }

    void markDirty();

    boolean isDirty();
}
