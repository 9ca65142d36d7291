package org.dorlanor.stextras.race.mystic_fox;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.dorlanor.stextras.registary.race.STExtrasRaces;

// extends from Ninetail since it's the last evolution of the fox line
public class DivineFoxRace extends NinetailRace {
    public DivineFoxRace(ManasRace.Difficulty difficulty) {
        super(difficulty);
    }

    /**
     * Only this constructor applies the default attribute modifiers, matching the parent classes.
     */
    public DivineFoxRace() {
        this(ManasRace.Difficulty.EASY);
        applyDefaultAttributeModifiers();
    }

    // Divine Fox reads its own config entry
    @Override
    public RaceConfig.Default getDefaultConfig() {
        return this.getMysticFoxConfig().DivineFox;
    }

    // Max evolution: no default, awakening or next evolution
    // Previous Evolution: Ninetail
    @Override
    public ManasRace getDefaultEvolution(ManasRaceInstance raceInstance, LivingEntity entity) {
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
        return List.of(STExtrasRaces.NINETAIL.get());
    }

    // EP and boss kills from the DivineFox config entry, weighted as for Ninetail
    @Override
    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance raceInstance, LivingEntity entity) {
        return this.epAndBossRequirement(this.getMysticFoxConfig().DivineFox.getEpRequirement(), this.getMysticFoxConfig().DivineFox.getBossRequirement());
    }
}
