/* Small replacement for ManasCore's race storage (library): per-entity race (kept in a weak map by entity), saved into the entity's NBT. */
package io.github.manasmods.manascore.race.impl;

import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceEvents;
import io.github.manasmods.manascore.race.api.Races;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

public class RaceStorage implements Races {
    public static final String KEY = "manascore_race";
    private static final Map<LivingEntity, RaceStorage> STORAGES = Collections.synchronizedMap(new WeakHashMap<>());
    private final WeakReference<LivingEntity> owner;
    @Nullable
    private ManasRaceInstance race;
    private boolean dirty;

    protected RaceStorage(LivingEntity owner) {
        this.owner = new WeakReference<>(owner);
    }

    public static RaceStorage of(LivingEntity entity) {
        return STORAGES.computeIfAbsent(entity, RaceStorage::new);
    }

    public static List<RaceStorage> all() {
        synchronized (STORAGES) {
            return new ArrayList<>(STORAGES.values());
        }
    }

    @Override
    @Nullable
    public LivingEntity getOwner() {
        return owner.get();
    }

    @Override
    public Optional<ManasRaceInstance> getRace() {
        return Optional.ofNullable(race);
    }

    @Override
    public boolean setRace(ManasRaceInstance instance, boolean evolution) {
        LivingEntity entity = getOwner();
        if (entity == null || RaceEvents.SET_RACE.invoker().set(race, entity, instance, evolution).isFalse()) return false;
        race = instance;
        markDirty();
        instance.getRace().onRaceSet(instance, entity);
        SkillStorage skills = SkillAPI.getSkillsFrom(entity);
        for (ManasSkill skill : instance.getIntrinsicSkills(entity)) {
            if (skill != null && skills.getSkill(skill).isEmpty()) skills.learnSkill(skill);
        }
        return true;
    }

    @Override
    public void markDirty() {
        dirty = true;
    }

    @Override
    public boolean isDirty() {
        return dirty || race != null && race.isDirty();
    }

    public void resetDirty() {
        dirty = false;
        if (race != null) race.resetDirty();
    }

    public static void save(LivingEntity entity, CompoundTag tag) {
        RaceStorage storage = STORAGES.get(entity);
        if (storage == null) return;
        tag.put(KEY, storage.race == null ? new CompoundTag() : storage.race.toNBT());
    }

    /** Replaces the entity's race with the one saved under KEY (none if empty or unknown). */
    public static void load(LivingEntity entity, CompoundTag tag) {
        if (!tag.contains(KEY)) return;
        RaceStorage storage = of(entity);
        storage.race = ManasRaceInstance.fromNBT(tag.getCompound(KEY));
        storage.markDirty();
    }
}
