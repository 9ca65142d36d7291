/*
 * Defines the second wispfolk stage. It reads its stats and EP threshold from the GaleWisp section
 * of the wispfolk config, evolves only into Zephyr Wisp and lists Wispfolk as its predecessor. It
 * inherits the Wind Transform intrinsic, the Wisp Mode toggle and the Labyrinth respawn from
 * WispfolkRace.
 */
package org.dorlanor.stextras.race.wispfolk;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.dorlanor.stextras.registary.race.STExtrasRaces;

public class GaleWispRace extends WispfolkRace {
    public GaleWispRace(ManasRace.Difficulty difficulty) {
        super(difficulty);
    }

    /**
     * None of the shown Difficulty constructors apply attribute modifiers, so only this
     * no-argument form adds them, once, after the chain through WispfolkRace finishes.
     */
    public GaleWispRace() {
        this(Difficulty.EXTREME);
        applyDefaultAttributeModifiers();
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return getWispfolkConfig().GaleWisp;
    }

    @Override
    public ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity entity) {
        return STExtrasRaces.ZEPHYR_WISP.get();
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity entity) {
        return List.of(STExtrasRaces.ZEPHYR_WISP.get());
    }

    public List<ManasRace> getPreviousEvolutions(ManasRaceInstance instance, LivingEntity entity) {
        return List.of(STExtrasRaces.WISPFOLK.get());
    }

    @Override
    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
        // A configured threshold of zero or less yields an empty requirement map.
        return this.epRequirement(this.getWispfolkConfig().GaleWisp.getEpRequirement());
    }
}
