package org.dorlanor.stextras.race.mystic_fox;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;
import io.github.manasmods.tensura.registry.skill.IntrinsicSkills;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.dorlanor.stextras.registary.race.STExtrasRaces;

// extends from Soul Beast since it's a next evolution
public class NinetailRace extends SoulBeastRace {
    public NinetailRace(ManasRace.Difficulty difficulty) {
        super(difficulty);
    }

    /**
     * Only this constructor applies the default attribute modifiers, matching the parent classes.
     */
    public NinetailRace() {
        this(ManasRace.Difficulty.EASY);
        applyDefaultAttributeModifiers();
    }

    // Once again getting the Ninetail config
    @Override
    public RaceConfig.Default getDefaultConfig() {
        return this.getMysticFoxConfig().Ninetail;
    }

    // Default Evolution: Divine Fox
    // Awakening Evolution: none
    // Next Evolution: Divine Fox
    // Previous Evolution: Soul Beast
    @Override
    public ManasRace getDefaultEvolution(ManasRaceInstance raceInstance, LivingEntity entity) {
        return STExtrasRaces.DIVINE_FOX.get();
    }

    @Override
    public ManasRace getAwakeningEvolution(ManasRaceInstance raceInstance, LivingEntity entity) {
        // Ninetail has no awakening evolution.
        return null;
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance raceInstance, LivingEntity entity) {
        return List.of(STExtrasRaces.DIVINE_FOX.get());
    }

    @Override
    public List<ManasRace> getPreviousEvolutions(ManasRaceInstance raceInstance, LivingEntity entity) {
        return List.of(STExtrasRaces.SOUL_BEAST.get());
    }

    // Uses the ep and boss requirements from the config to evolve to this race
    @Override
    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance raceInstance, LivingEntity entity) {
        // Both values come from the Ninetail config. With both positive, EP and boss kills are
        // weighted 50 each. With only one positive, that one counts 100. With neither, there is no
        // requirement.
        return this.epAndBossRequirement(this.getMysticFoxConfig().Ninetail.getEpRequirement(), this.getMysticFoxConfig().Ninetail.getBossRequirement());
    }

    // List of skills that will be gained as an intrinsic
    @Override
    public List<ManasSkill> getIntrinsicSkills(ManasRaceInstance raceInstance, LivingEntity entity) {
        // The parent returns an immutable List.of, so it is copied before adding. The result is
        // Beast Transformation, Self Regeneration, then Charm.
        List<ManasSkill> list = new ArrayList<>(super.getIntrinsicSkills(raceInstance, entity));
        list.add(IntrinsicSkills.CHARM.get());
        return list;
    }
}
