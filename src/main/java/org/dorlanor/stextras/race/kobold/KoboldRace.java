/*
 * Base kobold race and the root of the kobold line. Kobold evolves to Trader by default, or
 * straight to Chieftain on awakening. Trader goes to Warrior, Warrior to Chieftain, and Chieftain
 * to Divine Kobold. Each stage subclass overrides its config entry and evolution targets, and
 * shares getKoboldConfig and epRequirement from here to turn its configured EP threshold into a
 * requirement map.
 */
package org.dorlanor.stextras.race.kobold;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.DefaultRace;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;
import io.github.manasmods.tensura.registry.skill.ExtraSkills;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.dorlanor.stextras.config.race.KoboldConfig;
import org.dorlanor.stextras.registary.race.STExtrasRaces;

public class KoboldRace extends DefaultRace {
    public KoboldRace(ManasRace.Difficulty difficulty) {
        super(difficulty);
    }

    public KoboldRace() {
        this(ManasRace.Difficulty.INTERMEDIATE);
        applyDefaultAttributeModifiers();
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return this.getKoboldConfig().Kobold;
    }

    @Override
    public List<ManasSkill> getIntrinsicSkills(ManasRaceInstance raceInstance, LivingEntity entity) {
        // Sage is listed only for the base stage. KoboldTraderRace replaces this list rather than
        // extending it, so the later stages do not list Sage.
        return List.of(ExtraSkills.SAGE.get());
    }

    @Override
    public ManasRace getDefaultEvolution(ManasRaceInstance raceInstance, LivingEntity entity) {
        return STExtrasRaces.KOBOLD_TRADER.get();
    }

    @Override
    public ManasRace getAwakeningEvolution(ManasRaceInstance raceInstance, LivingEntity entity) {
        return STExtrasRaces.KOBOLD_CHIEFTAIN.get();
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance raceInstance, LivingEntity entity) {
        return List.of(STExtrasRaces.KOBOLD_TRADER.get());
    }

    @Override
    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance raceInstance, LivingEntity entity) {
        return Map.of();
    }

    /**
     * The config is fetched from ConfigRegistry on each call rather than stored in a field.
     */
    protected KoboldConfig getKoboldConfig() {
        return ConfigRegistry.getConfig(KoboldConfig.class);
    }

    protected Map<EvolutionRequirement, Float> epRequirement(double epRequirement) {
        // For example, 3000 gives a single EP 3000 entry weighted 100.0F, while 0 or -1 gives an
        // empty map.
        return epRequirement <= 0.0 ? Map.of() : Map.of(new EvolutionRequirement.EPRequirement(epRequirement), 100.0F);
    }
}
