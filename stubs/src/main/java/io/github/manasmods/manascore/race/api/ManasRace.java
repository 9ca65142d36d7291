/* Small replacement for ManasCore's ManasRace (library): a race template; races override the evolution, skill,
   ability and respawn callbacks. */
package io.github.manasmods.manascore.race.api;

import com.mojang.datafixers.util.Pair;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class ManasRace {
    private final Difficulty difficulty;

    public ManasRace(Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    public ManasRaceInstance createDefaultInstance() {
        return new ManasRaceInstance(this);
    }

    @Nullable
    public ResourceLocation getRegistryName() {
        return RaceAPI.getRaceRegistry().getId(this);
    }

    public MutableComponent getName() {
        ResourceLocation id = getRegistryName();
        return id == null ? Component.literal(getClass().getSimpleName())
                : Component.translatable(id.getNamespace() + ".race." + id.getPath().replace('/', '.'));
    }

    public List<ManasSkill> getIntrinsicSkills(ManasRaceInstance instance, LivingEntity entity) {
        return List.of();
    }

    @Nullable
    public ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity entity) {
        return null;
    }

    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity entity) {
        return List.of();
    }

    public List<ManasRace> getPreviousEvolutions(ManasRaceInstance instance, LivingEntity entity) {
        return List.of();
    }

    /** The race ability key (e.g. a toggle). */
    public void onActivateAbility(ManasRaceInstance instance, LivingEntity entity) {
    }

    public void onRaceSet(ManasRaceInstance instance, LivingEntity entity) {
    }

    /** Where an owner without another spawn respawns, and the block its spawn stands on. */
    public Pair<ResourceKey<Level>, BlockState> getRespawnDimension(ManasRaceInstance instance, LivingEntity owner) {
        return Pair.of(Level.OVERWORLD, Blocks.AIR.defaultBlockState());
    }

    public enum Difficulty {
        EASY, INTERMEDIATE, HARD, EXTREME
    }
}
