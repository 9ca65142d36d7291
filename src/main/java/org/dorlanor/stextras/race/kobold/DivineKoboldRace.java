package org.dorlanor.stextras.race.kobold;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.dorlanor.stextras.registary.race.STExtrasRaces;

/**
 * Last tier of the kobold line. It keeps Keen Nose from the trader class and has nowhere further
 * to evolve.
 */
public class DivineKoboldRace extends KoboldChieftainRace {
    public DivineKoboldRace(ManasRace.Difficulty difficulty) {
        super(difficulty);
    }

    /**
     * Only the no-argument constructor applies the default attribute modifiers, as in the other
     * kobold tiers.
     */
    public DivineKoboldRace() {
        this(ManasRace.Difficulty.INTERMEDIATE);
        applyDefaultAttributeModifiers();
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return this.getKoboldConfig().DivineKobold;
    }

    @Override
    public ManasRace getDefaultEvolution(ManasRaceInstance raceInstance, LivingEntity entity) {
        // Max evolution: the inherited methods would point at this race itself.
        return null;
    }

    @Override
    public ManasRace getAwakeningEvolution(ManasRaceInstance raceInstance, LivingEntity entity) {
        return null;
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance raceInstance, LivingEntity entity) {
        return List.of();
    }

    @Override
    public List<ManasRace> getPreviousEvolutions(ManasRaceInstance raceInstance, LivingEntity entity) {
        return List.of(STExtrasRaces.KOBOLD_CHIEFTAIN.get());
    }

    @Override
    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance raceInstance, LivingEntity entity) {
        // Zero or less in the DivineKobold config means no requirement.
        return this.epRequirement(this.getKoboldConfig().DivineKobold.getEpRequirement());
    }
}
