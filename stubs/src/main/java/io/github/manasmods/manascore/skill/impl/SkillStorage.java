/* Small replacement for ManasCore's SkillStorage (library): per-entity learned skills (kept in a weak map by entity),
   the host's key handling (press/hold/release/toggle), ticking, and saving into the entity's NBT. */
package io.github.manasmods.manascore.skill.impl;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillEvents;
import io.github.manasmods.manascore.skill.api.Skills;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

public class SkillStorage implements Skills {
    public static final String KEY = "manascore_skills";
    private static final Map<LivingEntity, SkillStorage> STORAGES = Collections.synchronizedMap(new WeakHashMap<>());
    private final WeakReference<LivingEntity> owner;
    private final Map<ResourceLocation, ManasSkillInstance> skills = new LinkedHashMap<>();
    /** Held keys: skill id -> {held ticks, key number, mode, stopped}. */
    private final Map<ResourceLocation, int[]> held = new LinkedHashMap<>();
    private boolean dirty;
    private int ticks;

    protected SkillStorage(LivingEntity owner) {
        this.owner = new WeakReference<>(owner);
    }

    public static SkillStorage of(LivingEntity entity) {
        return STORAGES.computeIfAbsent(entity, SkillStorage::new);
    }

    public static List<SkillStorage> all() {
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
    public Collection<ManasSkillInstance> getLearnedSkills() {
        return List.copyOf(skills.values());
    }

    @Override
    public Optional<ManasSkillInstance> getSkill(ResourceLocation skillId) {
        return Optional.ofNullable(skills.get(skillId));
    }

    @Override
    public boolean learnSkill(ManasSkillInstance instance, @Nullable Component unlockMessage) {
        ResourceLocation id = instance.getSkillId();
        LivingEntity entity = getOwner();
        if (id == null || entity == null || skills.containsKey(id)) return false;
        Changeable<Component> message = Changeable.of(unlockMessage);
        if (SkillEvents.UNLOCK_SKILL.invoker().unlockSkill(instance, entity, message).isFalse()) return false;
        skills.put(id, instance);
        instance.markDirty();
        markDirty();
        instance.onLearnSkill(entity);
        if (message.get() != null) entity.sendSystemMessage(message.get());
        return true;
    }

    @Override
    public boolean forgetSkill(ResourceLocation skillId) {
        ManasSkillInstance instance = skills.get(skillId);
        LivingEntity entity = getOwner();
        if (instance == null || entity == null) return false;
        Changeable<Boolean> force = Changeable.of(false);
        boolean cancelled = SkillEvents.REMOVE_SKILL.invoker().removeSkill(instance, entity, force).isFalse();
        markDirty();
        if (cancelled && !Boolean.TRUE.equals(force.get())) return false;
        skills.remove(skillId);
        held.remove(skillId);
        instance.onForgetSkill(entity);
        return true;
    }

    @Override
    public void markDirty() {
        dirty = true;
    }

    @Override
    public boolean isDirty() {
        return dirty || skills.values().stream().anyMatch(ManasSkillInstance::isDirty);
    }

    public void resetDirty() {
        dirty = false;
        skills.values().forEach(ManasSkillInstance::resetDirty);
    }

    /** Host key press: calls onPressed unless the skill is missing or on cooldown for the mode, then counts as held. */
    public boolean pressSkill(ResourceLocation skillId, int keyNumber, int mode) {
        ManasSkillInstance instance = skills.get(skillId);
        LivingEntity entity = getOwner();
        if (instance == null || entity == null || instance.onCoolDown(mode)) return false;
        instance.onPressed(entity, keyNumber, mode);
        held.put(skillId, new int[]{0, keyNumber, mode, 0});
        markDirty();
        return true;
    }

    /** Host key release of a held skill: onRelease with the ticks it was held. */
    public boolean releaseSkill(ResourceLocation skillId, int keyNumber, int mode) {
        int[] hold = held.remove(skillId);
        ManasSkillInstance instance = skills.get(skillId);
        LivingEntity entity = getOwner();
        if (hold == null || instance == null || entity == null) return false;
        instance.onRelease(entity, hold[0], keyNumber, mode);
        markDirty();
        return true;
    }

    /** Host toggle key: flips the toggle if the skill can be toggled (turning on needs mode 0 off cooldown). */
    public boolean toggleSkill(ResourceLocation skillId) {
        ManasSkillInstance instance = skills.get(skillId);
        LivingEntity entity = getOwner();
        if (instance == null || entity == null) return false;
        if (instance.isToggled()) {
            instance.setToggled(false);
            instance.onToggleOff(entity);
        } else {
            if (!instance.canBeToggled(entity) || instance.onCoolDown(0)) return false;
            instance.setToggled(true);
            instance.onToggleOn(entity);
        }
        markDirty();
        return true;
    }

    /** One server tick: cooldowns (in seconds, so every 20th tick), temporary skills, toggled ticking skills and held keys. */
    public void tick() {
        LivingEntity entity = getOwner();
        if (entity == null || !entity.isAlive() || entity.level().isClientSide) return;
        boolean second = ++ticks % 20 == 0;
        for (ManasSkillInstance instance : getLearnedSkills()) {
            if (second) instance.decreaseCoolDowns();
            if (instance.isTemporarySkill()) {
                instance.setRemoveTime(instance.getRemoveTime() - 1);
                if (instance.getRemoveTime() <= 0 && forgetSkill(instance.getSkillId())) continue;
            }
            if (instance.isToggled() && instance.canTick(entity)) instance.onTick(entity);
        }
        for (Map.Entry<ResourceLocation, int[]> e : new ArrayList<>(held.entrySet())) {
            ManasSkillInstance instance = skills.get(e.getKey());
            int[] hold = e.getValue();
            if (instance == null) {
                held.remove(e.getKey());
            } else {
                if (hold[3] == 0 && !instance.onHeld(entity, hold[0], hold[2])) hold[3] = 1;
                hold[0]++;
            }
        }
    }

    private static List<ManasSkillInstance> skillsOf(@Nullable Entity entity) {
        SkillStorage storage = entity instanceof LivingEntity living ? STORAGES.get(living) : null;
        return storage == null ? List.of() : List.copyOf(storage.skills.values());
    }

    /** Host hook from LivingEntity.hurt: the target's and attacker's passive skill callbacks; the damage to deal, 0 if cancelled. */
    public static float onHurt(LivingEntity target, DamageSource source, float amount) {
        boolean go = true;
        Changeable<Float> damage = Changeable.of(amount);
        for (ManasSkillInstance instance : skillsOf(target)) go = go && instance.onBeingDamaged(target, source, amount);
        if (source.getEntity() instanceof LivingEntity attacker) {
            for (ManasSkillInstance instance : skillsOf(attacker)) {
                go = go && instance.onDamageEntity(attacker, target, source, damage);
                if (source.getDirectEntity() == attacker) go = go && instance.onTouchEntity(attacker, target, source, damage);
            }
        }
        for (ManasSkillInstance instance : skillsOf(target)) go = go && instance.onTakenDamage(target, source, damage);
        return go && damage.get() != null ? damage.get() : 0F;
    }

    /** Host hook from LivingEntity.addEffect: the effect to apply (maybe changed by a skill), null if cancelled. */
    @Nullable
    public static MobEffectInstance onEffectAdded(LivingEntity entity, MobEffectInstance effect, @Nullable Entity source) {
        boolean go = true;
        Changeable<MobEffectInstance> changed = Changeable.of(effect);
        for (ManasSkillInstance instance : skillsOf(entity)) go = go && instance.onEffectAdded(entity, source, changed);
        return go ? changed.get() : null;
    }

    /** Writes the entity's skills under KEY (nothing if it never had a storage). */
    public static void save(LivingEntity entity, CompoundTag tag) {
        SkillStorage storage = STORAGES.get(entity);
        if (storage == null) return;
        ListTag list = new ListTag();
        for (ManasSkillInstance instance : storage.skills.values()) list.add(instance.toNBT());
        tag.put(KEY, list);
    }

    /** Replaces the entity's skills with those saved under KEY; unknown skills are dropped. */
    public static void load(LivingEntity entity, CompoundTag tag) {
        if (!tag.contains(KEY)) return;
        SkillStorage storage = of(entity);
        storage.skills.clear();
        storage.held.clear();
        ListTag list = tag.getList(KEY, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            ManasSkillInstance instance = ManasSkillInstance.fromNBT(list.getCompound(i));
            if (instance != null) storage.skills.put(instance.getSkillId(), instance);
        }
        storage.markDirty();
    }
}
