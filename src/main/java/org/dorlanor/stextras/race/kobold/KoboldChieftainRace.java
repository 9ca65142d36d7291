/*
 * Defines the last kobold stage before Divine Kobold. It inherits the Keen Nose intrinsic and
 * config lookup from KoboldTraderRace and takes its stats from the KoboldChieftain config entry.
 * Its default, awakening and next evolutions all point at Divine Kobold, and it lists Warrior as
 * its predecessor.
 */
package org.dorlanor.stextras.race.kobold;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.dorlanor.stextras.registary.race.STExtrasRaces;

public class KoboldChieftainRace extends KoboldTraderRace {
    public KoboldChieftainRace(ManasRace.Difficulty difficulty) {
        super(difficulty);
    }

    /**
     * Only the no-arg constructor applies attribute modifiers. The Difficulty constructor chain up
     * through KoboldRace never does, so they are applied once per instance.
     */
    public KoboldChieftainRace() {
        this(ManasRace.Difficulty.INTERMEDIATE);
        applyDefaultAttributeModifiers();
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return this.getKoboldConfig().KoboldChieftain;
    }

    @Override
    public ManasRace getDefaultEvolution(ManasRaceInstance raceInstance, LivingEntity entity) {
        return STExtrasRaces.DIVINE_KOBOLD.get();
    }

    @Override
    public ManasRace getAwakeningEvolution(ManasRaceInstance raceInstance, LivingEntity entity) {
        return STExtrasRaces.DIVINE_KOBOLD.get();
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance raceInstance, LivingEntity entity) {
        return List.of(STExtrasRaces.DIVINE_KOBOLD.get());
    }

    @Override
    public List<ManasRace> getPreviousEvolutions(ManasRaceInstance raceInstance, LivingEntity entity) {
        return List.of(STExtrasRaces.KOBOLD_WARRIOR.get());
    }

    @Override
    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance raceInstance, LivingEntity entity) {
        // The EP threshold comes from the KoboldChieftain config entry. A value of zero or below
        // yields an empty map, meaning no requirement.
        return this.epRequirement(this.getKoboldConfig().KoboldChieftain.getEpRequirement());
    }
}
