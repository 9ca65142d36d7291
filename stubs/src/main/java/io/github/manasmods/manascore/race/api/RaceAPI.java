/* Small replacement for ManasCore's RaceAPI (library): the race registry and each entity's race. */
package io.github.manasmods.manascore.race.api;

import dev.architectury.registry.registries.Registrar;
import io.github.manasmods.manascore.race.impl.RaceRegistry;
import io.github.manasmods.manascore.race.impl.RaceStorage;
import net.minecraft.world.entity.LivingEntity;

public final class RaceAPI {
    private RaceAPI() {
    }

    public static Registrar<ManasRace> getRaceRegistry() {
        return RaceRegistry.RACES;
    }

    public static Races getRaceFrom(LivingEntity entity) {
        return RaceStorage.of(entity);
    }
}
