package org.dorlanor.stextras.race.mystic_fox;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.dorlanor.stextras.registary.race.STExtrasRaces;

// extends from Mystic Fox since it's a next evolution
public class SoulBeastRace extends MysticFoxRace {
    public SoulBeastRace(ManasRace.Difficulty difficulty) {
        super(difficulty);
    }

    /**
     * Only this constructor applies the default attribute modifiers. NinetailRace chains through
     * the difficulty constructor instead.
     */
    public SoulBeastRace() {
        this(ManasRace.Difficulty.EASY);
        applyDefaultAttributeModifiers();
    }

    // Also getting this race's specific config
    @Override
    public RaceConfig.Default getDefaultConfig() {
        // Soul Beast inherits Mystic Fox's Majin alignment, its intrinsic skills, the speed toggle
        // and the Earth spirit chance.
        return this.getMysticFoxConfig().SoulBeast;
    }

    // Default + Next Evolution: Ninetail
    // Previous Evolution: Mystic Fox
    @Override
    public ManasRace getDefaultEvolution(ManasRaceInstance raceInstance, LivingEntity entity) {
        return STExtrasRaces.NINETAIL.get();
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance raceInstance, LivingEntity entity) {
        return List.of(STExtrasRaces.NINETAIL.get());
    }

    @Override
    public List<ManasRace> getPreviousEvolutions(ManasRaceInstance raceInstance, LivingEntity entity) {
        return List.of(STExtrasRaces.MYSTIC_FOX.get());
    }

    // The ep threshold needed to evolve to this race comes from the config; none is required when it is zero or less
    // Ninetail on the other hand uses an ep and boss requirement, which is explained in the Ninetail class
    @Override
    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance raceInstance, LivingEntity entity) {
        // Only EP is checked here, even if a boss requirement is set for SoulBeast in the config.
        return this.epRequirement(this.getMysticFoxConfig().SoulBeast.getEpRequirement());
    }
}
