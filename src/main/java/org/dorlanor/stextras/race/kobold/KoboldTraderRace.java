/*
 * Second kobold stage, reached from the base Kobold by default, with its onward path set to
 * Warrior. Warrior and Chieftain extend this class, so they inherit its Keen Nose intrinsic list
 * and its null awakening unless they override them. It reads stats and EP threshold from the
 * KoboldTrader config entry.
 */
package org.dorlanor.stextras.race.kobold;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.dorlanor.stextras.registary.race.STExtrasRaces;
import org.dorlanor.stextras.registary.skill.STExtrasExtraSkills;

public class KoboldTraderRace extends KoboldRace {
    public KoboldTraderRace(ManasRace.Difficulty difficulty) {
        super(difficulty);
    }

    public KoboldTraderRace() {
        this(ManasRace.Difficulty.INTERMEDIATE);
        applyDefaultAttributeModifiers();
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return this.getKoboldConfig().KoboldTrader;
    }

    @Override
    public ManasRace getDefaultEvolution(ManasRaceInstance raceInstance, LivingEntity entity) {
        return STExtrasRaces.KOBOLD_WARRIOR.get();
    }

    @Override
    public ManasRace getAwakeningEvolution(ManasRaceInstance raceInstance, LivingEntity entity) {
        // Null means this stage has no awakening evolution. Warrior repeats this, while Chieftain
        // overrides it with Divine Kobold.
        return null;
    }

    @Override
    public List<ManasSkill> getIntrinsicSkills(ManasRaceInstance raceInstance, LivingEntity entity) {
        // This replaces KoboldRace's Sage list instead of appending to it, unlike NinetailRace,
        // which copies its parent's list before adding Charm.
        return List.of(STExtrasExtraSkills.KEEN_NOSE.get());
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance raceInstance, LivingEntity entity) {
        return List.of(STExtrasRaces.KOBOLD_WARRIOR.get());
    }

    @Override
    public List<ManasRace> getPreviousEvolutions(ManasRaceInstance raceInstance, LivingEntity entity) {
        return List.of(STExtrasRaces.KOBOLD.get());
    }

    @Override
    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance raceInstance, LivingEntity entity) {
        // Reads the KoboldTrader EP threshold. Zero or below means no requirement.
        return this.epRequirement(this.getKoboldConfig().KoboldTrader.getEpRequirement());
    }
}
