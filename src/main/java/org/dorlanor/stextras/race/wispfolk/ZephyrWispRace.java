/*
 * Third wispfolk stage, reached from Gale Wisp, which leads only to Divine Wisp by both default
 * and awakening. Unlike the earlier stages it respawns in the Overworld, so
 * WispfolkRace.usesLabyrinthStructureSpawn is false for it. Its requirement combines an EP
 * threshold from the ZephyrWisp config section with mastery of Wind Transform.
 */
package org.dorlanor.stextras.race.wispfolk;

import com.mojang.datafixers.util.Pair;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;
import io.github.manasmods.tensura.registry.skill.IntrinsicSkills;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.dorlanor.stextras.registary.race.STExtrasRaces;

public class ZephyrWispRace extends GaleWispRace {
    public ZephyrWispRace(ManasRace.Difficulty difficulty) {
        super(difficulty);
    }

    /**
     * Only this constructor applies attribute modifiers, once; the Difficulty constructor chain
     * above it does not.
     */
    public ZephyrWispRace() {
        this(Difficulty.EXTREME);
        applyDefaultAttributeModifiers();
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return getWispfolkConfig().ZephyrWisp;
    }

    @Override
    public Pair<ResourceKey<Level>, BlockState> getRespawnDimension(ManasRaceInstance instance, LivingEntity owner) {
        // Replaces the Labyrinth respawn inherited through GaleWispRace with the Overworld and a
        // stone block.
        return Pair.of(
                Level.OVERWORLD,
                Blocks.STONE.defaultBlockState()
        );
    }

    @Override
    public ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity entity) {
        return STExtrasRaces.DIVINE_WISP.get();
    }

    @Override
    public ManasRace getAwakeningEvolution(ManasRaceInstance instance, LivingEntity entity) {
        return STExtrasRaces.DIVINE_WISP.get();
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity entity) {
        return List.of(STExtrasRaces.DIVINE_WISP.get());
    }

    @Override
    public List<ManasRace> getPreviousEvolutions(ManasRaceInstance instance, LivingEntity entity) {
        return List.of(STExtrasRaces.GALE_WISP.get());
    }

    @Override
    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
        // This goes through epAndAbilityRequirement. A positive EP threshold gives EP and mastered
        // Wind Transform at 50 each, while a threshold of 0 or less leaves only the mastered
        // skill, at 100.
        return this.epAndAbilityRequirement(this.getWispfolkConfig().ZephyrWisp.getEpRequirement(), IntrinsicSkills.WIND_TRANSFORM.get(), true);
    }
}
