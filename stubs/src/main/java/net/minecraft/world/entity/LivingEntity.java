/* Stand-in for Minecraft's LivingEntity (host, not the real game): health, hurt/die (die fires Architectury's EntityEvent.LIVING_DEATH), effects with ticking and MobEffect hooks, attributes, equipment, using items. */
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import dev.architectury.event.events.common.EntityEvent;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<Attribute, AttributeInstance> attributes = new IdentityHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    protected boolean dead;
    public int deathTime;
    public boolean swinging;
    public InteractionHand swingingArm;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usedItemHand = InteractionHand.MAIN_HAND;

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = getMaxHealth();
    }

    @Override
    public void tick() {
        super.tick();
        tickEffects();
        if (isDeadOrDying()) deathTime++;
        swinging = false;
        if (isUsingItem() && --useItemRemaining == 0 && !level.isClientSide) completeUsingItem();
    }

    // --- health, damage, death

    public void setHealth(float value) {
        health = Math.max(0, Math.min(getMaxHealth(), value));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public boolean isDeadOrDying() {
        return health <= 0;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0;
    }

    /** Applies damage; at zero health the entity dies. False if no damage was taken. */
    public boolean hurt(DamageSource source, float amount) {
        if (isRemoved() || isDeadOrDying() || amount <= 0) return false;
        amount = io.github.manasmods.manascore.skill.impl.SkillStorage.onHurt(this, source, amount);
        if (amount <= 0) return false;
        // No armor, absorption or post-hit invulnerability window applies, so several hits within
        // a few ticks all land, unlike Minecraft.
        setHealth(health - amount);
        io.github.manasmods.tensura.event.TensuraEntityEvents.LIVING_POST_DAMAGE.invoker().damaged(this, source, amount);
        if (isDeadOrDying()) die(source);
        return true;
    }

    public void kill() {
        hurt(level.damageSources().genericKill(), Float.MAX_VALUE);
    }

    /** Death: asks EntityEvent.LIVING_DEATH (an interrupt-false result cancels it), then marks dead; non-players are removed. */
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (EntityEvent.LIVING_DEATH.invoker().die(this, source).isFalse()) {
            if (health <= 0) health = 1;
            return;
        }
        dead = true;
        health = 0;
        if (source.getEntity() instanceof net.minecraft.server.level.ServerPlayer killer) {
            killer.awardStat(net.minecraft.stats.Stats.ENTITY_KILLED.get(getType()));
        }
        // No loot is dropped and a dead non-player is removed at once, where Minecraft drops loot
        // and keeps the mob for its 20-tick death animation.
        if (!(this instanceof net.minecraft.world.entity.player.Player)) remove(RemovalReason.KILLED);
    }

    // --- effects

    public boolean addEffect(MobEffectInstance instance) {
        return addEffect(instance, null);
    }

    public boolean addEffect(MobEffectInstance instance, Entity source) {
        instance = io.github.manasmods.manascore.skill.impl.SkillStorage.onEffectAdded(this, instance, source);
        if (instance == null) return false;
        MobEffect type = instance.getEffect().value();
        MobEffectInstance current = activeEffects.get(type);
        if (current == null) {
            activeEffects.put(type, instance);
            instance.onEffectStarted(this);
            type.onEffectAdded(this, instance.getAmplifier());
            return true;
        }
        if (current.update(instance)) {
            type.onEffectAdded(this, current.getAmplifier());
            return true;
        }
        return false;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect.value());
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect.value());
    }

    public MobEffectInstance removeEffectNoUpdate(Holder<MobEffect> effect) {
        return activeEffects.remove(effect.value());
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return removeEffectNoUpdate(effect) != null;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    protected void tickEffects() {
        Iterator<Map.Entry<MobEffect, MobEffectInstance>> it = new LinkedHashMap<>(activeEffects).entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<MobEffect, MobEffectInstance> e = it.next();
            if (activeEffects.get(e.getKey()) != e.getValue()) continue;
            if (!e.getValue().tick(this) && activeEffects.get(e.getKey()) == e.getValue()) activeEffects.remove(e.getKey());
        }
    }

    // --- attributes

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        // Creates an attribute on first ask, so this never returns null, unlike Minecraft, which
        // gives null for an attribute the entity's type lacks.
        return attributes.computeIfAbsent(attribute.value(), a -> new AttributeInstance(attribute));
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return getAttribute(attribute).getValue();
    }

    // --- equipment and hands

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public void swing(InteractionHand hand) {
        swinging = true;
        swingingArm = hand;
    }

    // --- using items (every use lasts 32 ticks, as eating does)

    public void startUsingItem(InteractionHand hand) {
        if (isUsingItem() || getItemInHand(hand).isEmpty()) return;
        useItem = getItemInHand(hand);
        useItemRemaining = 32;
        usedItemHand = hand;
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    /** The use has lasted its time: the item does its work (is used up) and the hand gets what is left. */
    protected void completeUsingItem() {
        if (useItem != getItemInHand(usedItemHand)) {
            stopUsingItem();
            return;
        }
        ItemStack result = useItem.finishUsingItem(level, this);
        if (result != useItem) setItemInHand(usedItemHand, result);
        stopUsingItem();
    }

    // --- save / load

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putFloat("Health", health);
        ListTag effects = new ListTag();
        for (MobEffectInstance i : activeEffects.values()) {
            ResourceLocation id = BuiltInRegistries.MOB_EFFECT.getKey(i.getEffect().value());
            if (id == null) continue;
            CompoundTag e = new CompoundTag();
            e.putString("id", id.toString());
            e.putInt("duration", i.getDuration());
            e.putInt("amplifier", i.getAmplifier());
            e.putBoolean("ambient", i.isAmbient());
            e.putBoolean("show_particles", i.isVisible());
            e.putBoolean("show_icon", i.showIcon());
            effects.add(e);
        }
        if (!effects.isEmpty()) tag.put("active_effects", effects);
        ListTag attrs = new ListTag();
        for (AttributeInstance a : attributes.values()) {
            // Only base values that differ from the default are saved, and no modifiers, where
            // Minecraft saves each attribute with its modifiers.
            if (a.getBaseValue() == a.getAttribute().value().getDefaultValue()) continue;
            CompoundTag t = new CompoundTag();
            t.putString("id", a.getAttribute().getRegisteredName());
            t.putDouble("base", a.getBaseValue());
            attrs.add(t);
        }
        if (!attrs.isEmpty()) tag.put("attributes", attrs);
        io.github.manasmods.manascore.ManasCore.save(this, tag);
        io.github.manasmods.tensura.Tensura.save(this, tag);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        ListTag attrs = tag.getList("attributes", 10);
        for (int i = 0; i < attrs.size(); i++) {
            CompoundTag t = attrs.getCompound(i);
            ResourceLocation id = ResourceLocation.tryParse(t.getString("id"));
            if (id == null) continue;
            BuiltInRegistries.ATTRIBUTE.getHolder(id).ifPresent(h -> getAttribute(h).setBaseValue(t.getDouble("base")));
        }
        if (tag.contains("Health")) health = tag.getFloat("Health");
        activeEffects.clear();
        ListTag effects = tag.getList("active_effects", 10);
        for (int i = 0; i < effects.size(); i++) {
            CompoundTag e = effects.getCompound(i);
            ResourceLocation id = ResourceLocation.tryParse(e.getString("id"));
            if (id == null) continue;
            BuiltInRegistries.MOB_EFFECT.getHolder(id).ifPresent(h -> activeEffects.put(h.value(), new MobEffectInstance(h,
                    e.getInt("duration"), e.getInt("amplifier"), e.getBoolean("ambient"), e.getBoolean("show_particles"), e.getBoolean("show_icon"))));
        }
        io.github.manasmods.manascore.ManasCore.load(this, tag);
        io.github.manasmods.tensura.Tensura.load(this, tag);
    }
}
