/*
 * Base Majin race of the wispfolk line, which the later stages extend. Its ability key toggles a
 * Wisp Mode effect on players, and wind spirits are easier for it to get. Death sends it back into
 * the Labyrinth, and the static helpers let other code detect that respawn and move a player to a
 * fixed point there. It evolves to Gale Wisp, or to Zephyr Wisp on awakening, and its protected
 * helpers build the EP and ability requirement maps that the subclasses fill from their own config
 * sections.
 */
package org.dorlanor.stextras.race.wispfolk;

import com.mojang.datafixers.util.Pair;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.SpawnPointHelper;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.magic.spiritual.SpiritualMagic;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.DefaultRace;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;
import io.github.manasmods.tensura.registry.block.TensuraBlocks;
import io.github.manasmods.tensura.registry.dimension.TensuraDimensions;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.skill.IntrinsicSkills;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;
import io.github.manasmods.tensura.storage.Alignment;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.dorlanor.stextras.config.race.WispfolkConfig;
import org.dorlanor.stextras.registary.effects.STExtrasMobEffects;
import org.dorlanor.stextras.registary.race.STExtrasRaces;

public class WispfolkRace extends DefaultRace {

    /**
     * Fixed Labyrinth coordinates used by teleportToLabyrinthStructure; the Z value of 10.5 is the
     * centre of block 10 on that axis.
     */
    private static final double LABYRINTH_SPAWN_X = 16.0;
    private static final double LABYRINTH_SPAWN_Y = 1.0;
    private static final double LABYRINTH_SPAWN_Z = 10.5;

    public WispfolkRace (ManasRace.Difficulty difficulty){
        super(difficulty);
    }
    public WispfolkRace() {
        this(Difficulty.EXTREME);
        applyDefaultAttributeModifiers();
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return getWispfolkConfig().Wispfolk;
    }

    @Override
    public Alignment getAlignment() {
        return Alignment.MAJIN;
    }
    @Override
    public List<ManasSkill> getIntrinsicSkills(ManasRaceInstance instance, LivingEntity entity) {
        return List.of(IntrinsicSkills.WIND_TRANSFORM.get(), ResistanceSkills.MAGIC_RESISTANCE.get(), IntrinsicSkills.POSSESSION.get());
    }

    @Override
    public void onActivateAbility(ManasRaceInstance instance, LivingEntity entity) {
        if(entity instanceof Player player){
            // Using the ability while Wisp Mode is active removes the effect and returns, so the
            // key works as an on/off toggle; non-player entities are ignored.
            if(player.hasEffect(TensuraMobEffects.getReference(STExtrasMobEffects.WISP_MODE))){
                player.removeEffect(TensuraMobEffects.getReference(STExtrasMobEffects.WISP_MODE));
                return ;
            }
            // The duration is 1728000 ticks, which is 24 hours at 20 ticks per second, with
            // amplifier 0 and the ambient, particle and icon flags all off.
            player.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(STExtrasMobEffects.WISP_MODE), 1728000, 0, false, false, false));
        }
    }

    @Override
    public double getElementalSpiritsChance(Element element, SpiritualMagic.SpiritLevel level) {
        // Other elements keep the parent chance. For wind, medium spirits are fixed at 100 and
        // every other level doubles the parent value, so a parent chance of 30 becomes 60.
        if (!Element.WIND.equals(element)){
            return super.getElementalSpiritsChance(element, level);
        }
        if (SpiritualMagic.SpiritLevel.MEDIUM.equals(level)){
            return 1d*100;
        }
        return super.getElementalSpiritsChance(element, level)*2;
    }

    @Override
    public Pair<ResourceKey<Level>, BlockState> getRespawnDimension(ManasRaceInstance instance, LivingEntity owner) {
        // Respawn uses the Labyrinth dimension with the light-path block, and
        // usesLabyrinthStructureSpawn tests for this dimension key.
        return Pair.of(
                TensuraDimensions.LABYRINTH,
                TensuraBlocks.LABYRINTH_LIGHT_PATH.get().defaultBlockState()
        );
    }

    @Override
    public ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity entity) {
        return STExtrasRaces.GALE_WISP.get();
    }

    @Override
    public ManasRace getAwakeningEvolution(ManasRaceInstance instance, LivingEntity entity) {
        return STExtrasRaces.ZEPHYR_WISP.get();
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity entity) {
        return List.of(STExtrasRaces.GALE_WISP.get());
    }

    @Override
    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
        return Map.of();
    }

    /**
     * Each stage calls this to reach its own section of the shared WispfolkConfig.
     */
    protected WispfolkConfig getWispfolkConfig() {
        return ConfigRegistry.getConfig(WispfolkConfig.class);
    }

    public static boolean usesLabyrinthStructureSpawn(ManasRaceInstance instance, LivingEntity owner) {
        // The instanceof test also matches GaleWispRace and ZephyrWispRace, so the dimension check
        // is what leaves out a stage that respawns elsewhere, such as ZephyrWispRace with its
        // Overworld respawn.
        return instance.getRace() instanceof WispfolkRace
                && TensuraDimensions.LABYRINTH.equals(instance.getRespawnDimension(owner).getFirst());
    }

    /**
     * Moves the player across dimensions to the fixed Labyrinth point and keeps their current
     * pitch and yaw.
     */
    public static void teleportToLabyrinthStructure(ServerPlayer player) {
        SpawnPointHelper.teleportToAcrossDimensions(
                player,
                TensuraDimensions.LABYRINTH,
                LABYRINTH_SPAWN_X,
                LABYRINTH_SPAWN_Y,
                LABYRINTH_SPAWN_Z,
                player.getXRot(),
                player.getYRot()
        );
        // Clears any fall distance built up before the teleport, so it is not turned into fall
        // damage after arrival.
        player.fallDistance = 0.0F;
    }

    protected Map<EvolutionRequirement, Float> epRequirement(double requirement) {
        // A threshold of zero or less means no entry at all; otherwise the single EP entry carries
        // the full weight of 100.
        return requirement <= 0d ? Map.of() : Map.of(new EvolutionRequirement.EPRequirement(requirement), 100F);
    }

    /**
     * Whenever anything is required, the weights total 100. A null skill gives 100 to EP alone, a
     * threshold of 0 or less gives 100 to the ability, and both together get 50 each, so 5000 EP
     * plus a mastered skill gives two entries of 50.
     */
    protected Map<EvolutionRequirement, Float> epAndAbilityRequirement(double requirement, ManasSkill skill, boolean mastered) {
        if (requirement <= 0d && skill == null) {
            return Map.of();
        }
        if (skill == null) {
            return epRequirement(requirement);
        }
        if (requirement <= 0d) {
            return Map.of(new EvolutionRequirement.AbilityRequirement(skill, mastered), 100F);
        }
        return Map.of(
                new EvolutionRequirement.EPRequirement(requirement), 50F,
                new EvolutionRequirement.AbilityRequirement(skill, mastered), 50F
        );
    }
}
