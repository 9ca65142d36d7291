/* Small replacement for ManasCore's ManasRaceInstance (library): an entity's race with its own tag; calls delegate to the ManasRace. */
package io.github.manasmods.manascore.race.api;

import com.mojang.datafixers.util.Pair;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class ManasRaceInstance {
    private final ManasRace race;
    @Nullable
    private CompoundTag tag;
    private boolean dirty;

    public ManasRaceInstance(ManasRace race) {
        this.race = race;
    }

    public ManasRace getRace() {
        return race;
    }

    @Nullable
    public ResourceLocation getRaceId() {
        return race.getRegistryName();
    }

    public MutableComponent getDisplayName() {
        return race.getName();
    }

    public List<ManasSkill> getIntrinsicSkills(LivingEntity entity) {
        return race.getIntrinsicSkills(this, entity);
    }

    public List<ManasRace> getNextEvolutions(LivingEntity entity) {
        return race.getNextEvolutions(this, entity);
    }

    public void onActivateAbility(LivingEntity entity) {
        race.onActivateAbility(this, entity);
    }

    public Pair<ResourceKey<Level>, BlockState> getRespawnDimension(LivingEntity owner) {
        return race.getRespawnDimension(this, owner);
    }

    public boolean isDirty() {
        return dirty;
    }

    public void resetDirty() {
        dirty = false;
    }

    public CompoundTag serialize(CompoundTag nbt) {
        if (tag != null) nbt.put("tag", tag.copy());
        return nbt;
    }

    public void deserialize(CompoundTag nbt) {
        tag = nbt.contains("tag") ? nbt.getCompound("tag").copy() : null;
    }

    public CompoundTag toNBT() {
        CompoundTag nbt = new CompoundTag();
        ResourceLocation id = getRaceId();
        if (id != null) nbt.putString("race", id.toString());
        return serialize(nbt);
    }

    @Nullable
    public static ManasRaceInstance fromNBT(CompoundTag nbt) {
        ResourceLocation id = ResourceLocation.tryParse(nbt.getString("race"));
        ManasRace race = id == null ? null : RaceAPI.getRaceRegistry().get(id);
        if (race == null) return null;
        ManasRaceInstance instance = race.createDefaultInstance();
        instance.deserialize(nbt);
        return instance;
    }
}
