/*
 * Third kobold stage, between Trader and Chieftain. It reuses Trader's Keen Nose intrinsic and
 * config access, reads stats and EP threshold from the KoboldWarrior config entry, and sends both
 * default and next evolution to Chieftain.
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

public class KoboldWarriorRace extends KoboldTraderRace {
    public KoboldWarriorRace(ManasRace.Difficulty difficulty) {
        super(difficulty);
    }

    public KoboldWarriorRace() {
        this(ManasRace.Difficulty.INTERMEDIATE);
        applyDefaultAttributeModifiers();
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return this.getKoboldConfig().KoboldWarrior;
    }

    @Override
    public ManasRace getDefaultEvolution(ManasRaceInstance raceInstance, LivingEntity entity) {
        return STExtrasRaces.KOBOLD_CHIEFTAIN.get();
    }

    @Override
    public ManasRace getAwakeningEvolution(ManasRaceInstance raceInstance, LivingEntity entity) {
        // This restates the inherited null, so Warrior has no awakening path. Its only listed next
        // stage is Chieftain.
        return null;
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance raceInstance, LivingEntity entity) {
        return List.of(STExtrasRaces.KOBOLD_CHIEFTAIN.get());
    }

    @Override
    public List<ManasRace> getPreviousEvolutions(ManasRaceInstance raceInstance, LivingEntity entity) {
        return List.of(STExtrasRaces.KOBOLD_TRADER.get());
    }

    @Override
    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance raceInstance, LivingEntity entity) {
        // For example, a configured threshold of 0 returns an empty map, so reaching Warrior needs
        // no EP.
        return this.epRequirement(this.getKoboldConfig().KoboldWarrior.getEpRequirement());
    }
}
