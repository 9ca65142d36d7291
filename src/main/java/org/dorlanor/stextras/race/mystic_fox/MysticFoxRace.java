/*
 * Base Mystic Fox race and shared helper for SoulBeastRace and NinetailRace, which extend it. It
 * supplies MAJIN alignment, the Beast Transformation and Self Regeneration intrinsics, a
 * speed-toggle ability and a boosted earth-spirit chance. getMysticFoxConfig and the two
 * requirement builders turn per-stage config values into evolution-requirement maps along the
 * chain Mystic Fox, Soul Beast, Ninetail, Divine Fox.
 */
package org.dorlanor.stextras.race.mystic_fox;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.magic.spiritual.SpiritualMagic;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.DefaultRace;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;
import io.github.manasmods.tensura.registry.skill.CommonSkills;
import io.github.manasmods.tensura.registry.skill.IntrinsicSkills;
import io.github.manasmods.tensura.storage.Alignment;

import java.util.List;
import java.util.Map;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

import org.dorlanor.stextras.config.race.MysticFoxConfig;
import org.dorlanor.stextras.registary.race.STExtrasRaces;

// Main Mystic Fox race class
public class MysticFoxRace extends DefaultRace {
    public MysticFoxRace(ManasRace.Difficulty difficulty) {
        super(difficulty);
    }

    /**
     * Attribute modifiers are applied only here, after the Difficulty chain has run. As a result,
     * each subclass's no-arg constructor applies them once.
     */
    public MysticFoxRace() {
        this(ManasRace.Difficulty.EASY);
        applyDefaultAttributeModifiers();
    }


    // Config of the Mystic Fox Races, which has its own config class
    @Override
    public RaceConfig.Default getDefaultConfig() {
        return this.getMysticFoxConfig().MysticFox;
    }

    // The mystic foxes are MAJIN alignment
    @Override
    public Alignment getAlignment() {
        return Alignment.MAJIN;
    }

    // Intrinsic skills which will naturally come with the Mystic Fox race
    @Override
    public List<ManasSkill> getIntrinsicSkills(ManasRaceInstance raceInstance, LivingEntity entity) {
        return List.of(IntrinsicSkills.BEAST_TRANSFORMATION.get(), CommonSkills.SELF_REGENERATION.get());
    }

    // Toggles a day-long speed effect
    @Override
    public void onActivateAbility(ManasRaceInstance raceInstance, LivingEntity entity) {
        // Any speed effect counts as on, including one from a potion or another source. Activating
        // then removes it instead of stacking another.
        if (entity.hasEffect(MobEffects.MOVEMENT_SPEED)) {
            entity.removeEffect(MobEffects.MOVEMENT_SPEED);
            return;
        }
        // The duration is 20 × 60 × 60 × 24 = 1,728,000 ticks, which is 24 hours at 20 ticks per
        // second. Amplifier 0 is Speed I, and the three false flags make the effect non-ambient
        // with no particles and no icon.
        entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 20 * 60 * 60 * 24, 0, false, false, false));
    }

    // Increases chance of gaining Earth Spirits
    @Override
    public double getElementalSpiritsChance(Element element, SpiritualMagic.SpiritLevel level) {
        // Only earth is changed; every other element uses the parent's chance unchanged.
        if (!Element.EARTH.equals(element)) return super.getElementalSpiritsChance(element, level);
        // Medium earth spirits are fixed at 100.0 regardless of the parent value. Other earth
        // levels double the parent chance, so 15.0 becomes 30.0, with no cap applied here.
        if (SpiritualMagic.SpiritLevel.MEDIUM.equals(level)) return 100.0;
        return super.getElementalSpiritsChance(element, level) * 2;
    }

    // Default evolution: Soul Beast
    // Next Evolutions: Soul Beast
    @Override
    public ManasRace getDefaultEvolution(ManasRaceInstance raceInstance, LivingEntity entity) {
        return STExtrasRaces.SOUL_BEAST.get();
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance raceInstance, LivingEntity entity) {
        return List.of(STExtrasRaces.SOUL_BEAST.get());
    }

    // No requirements to evolve into this race
    @Override
    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance raceInstance, LivingEntity entity) {
        return Map.of();
    }

    protected MysticFoxConfig getMysticFoxConfig() {
        return ConfigRegistry.getConfig(MysticFoxConfig.class);
    }

    protected Map<EvolutionRequirement, Float> epRequirement(double epRequirement) {
        // Follows the same rule as KoboldRace: a non-positive EP means no requirement, otherwise
        // the map holds one EP entry weighted 100.0F.
        return epRequirement <= 0.0 ? Map.of() : Map.of(new EvolutionRequirement.EPRequirement(epRequirement), 100.0F);
    }

    protected Map<EvolutionRequirement, Float> epAndBossRequirement(double epRequirement, int bossRequirement) {
        // The cases are: (0, 0) gives an empty map, and (5000, 0) defers to epRequirement. (0, 2)
        // gives one boss entry at 100.0F. (5000, 2) splits the weight 50.0F each, so the weights
        // still sum to 100.
        if (epRequirement > 0.0 || bossRequirement > 0) {
            if (bossRequirement <= 0) {
                return this.epRequirement(epRequirement);
            } else if (epRequirement <= 0.0) {
                return Map.of(new EvolutionRequirement.BossRequirement(bossRequirement), 100.0F);
            } else {
                return Map.of(new EvolutionRequirement.EPRequirement(epRequirement), 50.0F, new EvolutionRequirement.BossRequirement(bossRequirement), 50.0F);
            }
        } else {
            return Map.of();
        }
    }
}
