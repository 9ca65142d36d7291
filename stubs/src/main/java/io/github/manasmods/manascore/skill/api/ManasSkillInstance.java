/* Small replacement for ManasCore's ManasSkillInstance (library): one learned skill of an entity (mastery, cooldowns,
   toggle, tag); its callbacks delegate to the ManasSkill. Mixin target: each boolean callback has one final return. */
package io.github.manasmods.manascore.skill.api;

import io.github.manasmods.manascore.network.api.util.Changeable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileDeflection;
import net.minecraft.world.phys.EntityHitResult;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.Map;

public class ManasSkillInstance {
    private final ManasSkill skill;
    private double mastery;
    private final Map<Integer, Integer> coolDowns = new HashMap<>();
    private boolean toggled;
    private int removeTime = -1;
    @Nullable
    private CompoundTag tag;
    private boolean dirty;

    public ManasSkillInstance(ManasSkill skill) {
        this.skill = skill;
    }

    public ManasSkill getSkill() {
        return skill;
    }

    @Nullable
    public ResourceLocation getSkillId() {
        return skill.getRegistryName();
    }

    public MutableComponent getDisplayName() {
        return skill.getName();
    }

    public double getMastery() {
        return mastery;
    }

    public void setMastery(double mastery) {
        this.mastery = mastery;
        markDirty();
    }

    public int getMaxMastery() {
        return skill.getMaxMastery();
    }

    public boolean isMastered(LivingEntity entity) {
        return skill.isMastered(this, entity);
    }

    public void addMasteryPoint(LivingEntity entity) {
        if (!isMastered(entity)) {
            setMastery(Math.min(mastery + 1, getMaxMastery()));
            if (isMastered(entity)) onSkillMastered(entity);
        }
    }

    public void onSkillMastered(LivingEntity entity) {
        skill.onSkillMastered(this, entity);
    }

    public int getCoolDown(int mode) {
        return coolDowns.getOrDefault(mode, 0);
    }

    public void setCoolDown(int coolDown, int mode) {
        if (coolDown > 0) coolDowns.put(mode, coolDown);
        else coolDowns.remove(mode);
        markDirty();
    }

    public boolean onCoolDown(int mode) {
        return getCoolDown(mode) > 0;
    }

    /** One second of every cooldown (cooldowns are in seconds); true if any changed. */
    public boolean decreaseCoolDowns() {
        boolean changed = !coolDowns.isEmpty();
        coolDowns.replaceAll((mode, ticks) -> ticks - 1);
        coolDowns.values().removeIf(ticks -> ticks <= 0);
        return changed;
    }

    public boolean isToggled() {
        return toggled;
    }

    public void setToggled(boolean toggled) {
        this.toggled = toggled;
        markDirty();
    }

    public int getRemoveTime() {
        return removeTime;
    }

    public void setRemoveTime(int removeTime) {
        this.removeTime = removeTime;
        markDirty();
    }

    public boolean isTemporarySkill() {
        return removeTime >= 0;
    }

    @Nullable
    public CompoundTag getTag() {
        return tag;
    }

    public CompoundTag getOrCreateTag() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public void markDirty() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void resetDirty() {
        dirty = false;
    }

    public boolean canBeToggled(LivingEntity entity) {
        return skill.canBeToggled(this, entity);
    }

    public boolean canTick(LivingEntity entity) {
        return skill.canTick(this, entity);
    }

    public void onTick(LivingEntity entity) {
        skill.onTick(this, entity);
    }

    public void onLearnSkill(LivingEntity entity) {
        skill.onLearnSkill(this, entity);
    }

    public void onForgetSkill(LivingEntity entity) {
        skill.onForgetSkill(this, entity);
    }

    public void onPressed(LivingEntity entity, int keyNumber, int mode) {
        skill.onPressed(this, entity, keyNumber, mode);
    }

    public boolean onHeld(LivingEntity entity, int heldTicks, int mode) {
        boolean result = skill.onHeld(this, entity, heldTicks, mode);
        return result;
    }

    public void onRelease(LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        skill.onRelease(this, entity, heldTicks, keyNumber, mode);
    }

    public void onToggleOn(LivingEntity entity) {
        skill.onToggleOn(this, entity);
    }

    public void onToggleOff(LivingEntity entity) {
        skill.onToggleOff(this, entity);
    }

    public boolean onBeingDamaged(LivingEntity entity, DamageSource source, float amount) {
        boolean result = skill.onBeingDamaged(this, entity, source, amount);
        return result;
    }

    public boolean onDamageEntity(LivingEntity owner, LivingEntity target, DamageSource source, Changeable<Float> amount) {
        boolean result = skill.onDamageEntity(this, owner, target, source, amount);
        return result;
    }

    public boolean onTouchEntity(LivingEntity owner, LivingEntity target, DamageSource source, Changeable<Float> amount) {
        boolean result = skill.onTouchEntity(this, owner, target, source, amount);
        return result;
    }

    public boolean onTakenDamage(LivingEntity owner, DamageSource source, Changeable<Float> amount) {
        boolean result = skill.onTakenDamage(this, owner, source, amount);
        return result;
    }

    public boolean onEffectAdded(LivingEntity entity, @Nullable Entity source, Changeable<MobEffectInstance> effect) {
        boolean result = skill.onEffectAdded(this, entity, source, effect);
        return result;
    }

    public boolean onBeingTargeted(Changeable<LivingEntity> target, LivingEntity mob) {
        boolean result = skill.onBeingTargeted(this, target, mob);
        return result;
    }

    public void onProjectileHit(LivingEntity living, EntityHitResult hitResult, Projectile projectile,
                                Changeable<ProjectileDeflection> deflection, Changeable<EntityEvents.ProjectileHitResult> result) {
        skill.onProjectileHit(this, living, hitResult, projectile, deflection, result);
    }

    /** Writes this instance's state; subclasses add their own fields. */
    public CompoundTag serialize(CompoundTag nbt) {
        nbt.putDouble("Mastery", mastery);
        CompoundTag cd = new CompoundTag();
        coolDowns.forEach((mode, ticks) -> cd.putInt(String.valueOf(mode), ticks));
        nbt.put("CoolDowns", cd);
        nbt.putBoolean("Toggled", toggled);
        nbt.putInt("RemoveTime", removeTime);
        if (tag != null) nbt.put("tag", tag.copy());
        return nbt;
    }

    public void deserialize(CompoundTag nbt) {
        mastery = nbt.getDouble("Mastery");
        coolDowns.clear();
        CompoundTag cd = nbt.getCompound("CoolDowns");
        for (String mode : cd.getAllKeys()) coolDowns.put(Integer.parseInt(mode), cd.getInt(mode));
        toggled = nbt.getBoolean("Toggled");
        removeTime = nbt.contains("RemoveTime") ? nbt.getInt("RemoveTime") : -1;
        tag = nbt.contains("tag") ? nbt.getCompound("tag").copy() : null;
    }

    public CompoundTag toNBT() {
        CompoundTag nbt = new CompoundTag();
        ResourceLocation id = getSkillId();
        if (id != null) nbt.putString("skill", id.toString());
        return serialize(nbt);
    }

    /** The instance saved by toNBT, or null if its skill is not registered. */
    @Nullable
    public static ManasSkillInstance fromNBT(CompoundTag nbt) {
        ResourceLocation id = ResourceLocation.tryParse(nbt.getString("skill"));
        ManasSkill skill = id == null ? null : SkillAPI.getSkillRegistry().get(id);
        if (skill == null) return null;
        ManasSkillInstance instance = skill.createDefaultInstance();
        instance.deserialize(nbt);
        return instance;
    }
}
