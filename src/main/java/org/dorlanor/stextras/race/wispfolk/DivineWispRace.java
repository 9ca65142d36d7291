package org.dorlanor.stextras.race.wispfolk;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.dorlanor.stextras.registary.race.STExtrasRaces;

/**
 * Last tier of the wisp line: it keeps Zephyr Wisp's overworld respawn and the wisp-mode toggle,
 * and evolves no further.
 */
public class DivineWispRace extends ZephyrWispRace {
    public DivineWispRace(ManasRace.Difficulty difficulty) {
        super(difficulty);
    }

    public DivineWispRace() {
        this(Difficulty.EXTREME);
        applyDefaultAttributeModifiers();
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return getWispfolkConfig().DivineWisp;
    }

    @Override
    public ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity entity) {
        return null;
    }

    @Override
    public ManasRace getAwakeningEvolution(ManasRaceInstance instance, LivingEntity entity) {
        return null;
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity entity) {
        return List.of();
    }

    @Override
    public List<ManasRace> getPreviousEvolutions(ManasRaceInstance instance, LivingEntity entity) {
        return List.of(STExtrasRaces.ZEPHYR_WISP.get());
    }

    @Override
    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
        // A configured requirement of zero or less yields an empty map.
        return this.epRequirement(this.getWispfolkConfig().DivineWisp.getEpRequirement());
    }
}
