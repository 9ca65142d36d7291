/* Stand-in for Tensura's TensuraStorages (host, not the real mod): per-entity storages (existence: EP, magicule,
   aura, alignment, owner; player data: reset counter, skill locks; ability presets), kept in a weak map by entity
   and saved into the entity's NBT under "tensura". */
package io.github.manasmods.tensura.storage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;
import io.github.manasmods.tensura.storage.ability.IAbility;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.storage.player.ITensuraPlayer;
import io.github.manasmods.tensura.storage.player.TensuraPlayerStorage;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import org.jetbrains.annotations.Nullable;

public final class TensuraStorages {
    public static final String KEY = "tensura";
    private static final Map<Entity, Storage> STORAGES = Collections.synchronizedMap(new WeakHashMap<>());

    private TensuraStorages() {
    }

    public static Storage of(Entity entity) {
        return STORAGES.computeIfAbsent(entity, Storage::new);
    }

    public static List<Storage> all() {
        synchronized (STORAGES) {
            return new ArrayList<>(STORAGES.values());
        }
    }

    public static IExistence getExistenceFrom(Entity entity) {
        return of(entity).existence;
    }

    public static ITensuraPlayer getPlayerDataFrom(Player player) {
        return of(player).playerData;
    }

    public static TensuraPlayerStorage getPlayerStorageFrom(Player player) {
        return of(player).playerData;
    }

    public static IAbility getAbilityFrom(Player player) {
        return of(player).ability;
    }

    /** Host hook for the entity's addAdditionalSaveData (nothing if it never had a storage). */
    public static void save(Entity entity, CompoundTag tag) {
        Storage storage = STORAGES.get(entity);
        if (storage != null) tag.put(KEY, storage.save());
    }

    /** Host hook for the entity's readAdditionalSaveData. */
    public static void load(Entity entity, CompoundTag tag) {
        if (tag.contains(KEY)) of(entity).load(tag.getCompound(KEY));
    }

    public static void copy(Entity from, Entity to) {
        of(to).load(of(from).save());
    }

    public static final class Storage {
        private final WeakReference<Entity> owner;
        final Existence existence = new Existence();
        final TensuraPlayerStorage playerData = new TensuraPlayerStorage();
        final Ability ability = new Ability();
        /** Set on load: the race attributes must be applied again (TensuraRace.refreshAttributes). */
        public boolean attributesPending;

        Storage(Entity owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Nullable
        public Entity getOwner() {
            return owner.get();
        }

        public boolean isDirty() {
            return existence.dirty || ability.dirty || playerData.isDirty();
        }

        public void resetDirty() {
            existence.dirty = false;
            ability.dirty = false;
            playerData.resetDirty();
        }

        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            CompoundTag ep = new CompoundTag();
            ep.putDouble("Magicule", existence.magicule);
            ep.putDouble("Aura", existence.aura);
            ep.putDouble("BaseMagicule", existence.baseMagicule);
            ep.putDouble("BaseAura", existence.baseAura);
            ep.putInt("SoulPoints", existence.soulPoints);
            if (existence.owner != null) ep.putUUID("PermanentOwner", existence.owner);
            ep.putBoolean("Blessed", existence.blessed);
            ep.putBoolean("TrueDemonLord", existence.demonLord);
            ep.putBoolean("TrueHero", existence.hero);
            ep.putString("Alignment", existence.alignment.name());
            tag.put("Existence", ep);
            CompoundTag player = new CompoundTag();
            playerData.save(player);
            tag.put("Player", player);
            ListTag presets = new ListTag();
            for (AbilitySlot[] preset : ability.slots) {
                ListTag row = new ListTag();
                for (AbilitySlot slot : preset) {
                    CompoundTag entry = new CompoundTag();
                    ResourceLocation id = slot.isEmpty() ? null : SkillAPI.getSkillRegistry().getId(slot.getSkill());
                    if (id != null) entry.putString("Skill", id.toString());
                    entry.putInt("Mode", slot.getMode());
                    row.add(entry);
                }
                presets.add(row);
            }
            tag.put("Abilities", presets);
            return tag;
        }

        public void load(CompoundTag tag) {
            CompoundTag ep = tag.getCompound("Existence");
            existence.magicule = ep.getDouble("Magicule");
            existence.aura = ep.getDouble("Aura");
            existence.baseMagicule = ep.getDouble("BaseMagicule");
            existence.baseAura = ep.getDouble("BaseAura");
            attributesPending = true;
            existence.soulPoints = ep.getInt("SoulPoints");
            existence.owner = ep.hasUUID("PermanentOwner") ? ep.getUUID("PermanentOwner") : null;
            existence.blessed = ep.getBoolean("Blessed");
            existence.demonLord = ep.getBoolean("TrueDemonLord");
            existence.hero = ep.getBoolean("TrueHero");
            try {
                existence.alignment = Alignment.valueOf(ep.getString("Alignment"));
            } catch (IllegalArgumentException e) {
                existence.alignment = Alignment.NEUTRAL;
            }
            playerData.load(tag.getCompound("Player"));
            ListTag presets = tag.getList("Abilities", Tag.TAG_LIST);
            for (int p = 0; p < Math.min(presets.size(), Ability.PRESETS); p++) {
                ListTag row = presets.get(p) instanceof ListTag list ? list : new ListTag();
                for (int s = 0; s < Math.min(row.size(), Ability.SLOTS); s++) {
                    CompoundTag entry = row.getCompound(s);
                    ResourceLocation id = ResourceLocation.tryParse(entry.getString("Skill"));
                    ManasSkill skill = id == null || entry.getString("Skill").isEmpty() ? null : SkillAPI.getSkillRegistry().get(id);
                    ability.slots[p][s] = new AbilitySlot(skill, entry.getInt("Mode"));
                }
            }
        }
    }

    static final class Existence implements IExistence {
        double magicule;
        double aura;
        double baseMagicule;
        double baseAura;
        int soulPoints;
        UUID owner;
        boolean blessed;
        boolean demonLord;
        boolean hero;
        Alignment alignment = Alignment.NEUTRAL;
        boolean dirty;

        public double getMagicule() {
            return magicule;
        }

        public void setMagicule(double magicule) {
            this.magicule = Math.max(0, magicule);
            markDirty();
        }

        public double getAura() {
            return aura;
        }

        public void setAura(double aura) {
            this.aura = Math.max(0, aura);
            markDirty();
        }

        public double getBaseMagicule() {
            return baseMagicule;
        }

        public void setBaseMagicule(double value) {
            baseMagicule = value;
            markDirty();
        }

        public double getBaseAura() {
            return baseAura;
        }

        public void setBaseAura(double value) {
            baseAura = value;
            markDirty();
        }

        public int getSoulPoints() {
            return soulPoints;
        }

        public UUID getPermanentOwner() {
            return owner;
        }

        public void setPermanentOwner(UUID owner) {
            this.owner = owner;
            markDirty();
        }

        public boolean isBlessed() {
            return blessed;
        }

        public void setBlessed(boolean blessed) {
            this.blessed = blessed;
            markDirty();
        }

        public boolean isTrueDemonLord() {
            return demonLord;
        }

        public boolean isTrueHero() {
            return hero;
        }

        public Alignment getAlignment() {
            return alignment;
        }

        public void setAlignment(Alignment alignment) {
            this.alignment = alignment == null ? Alignment.NEUTRAL : alignment;
            markDirty();
        }

        public void markDirty() {
            dirty = true;
        }
    }

    static final class Ability implements IAbility {
        static final int PRESETS = 3;
        static final int SLOTS = 9;
        final AbilitySlot[][] slots = new AbilitySlot[PRESETS][SLOTS];
        boolean dirty;

        Ability() {
            for (AbilitySlot[] row : slots) java.util.Arrays.setAll(row, i -> new AbilitySlot());
        }

        public List<String> getPresets() {
            List<String> names = new ArrayList<>();
            for (int i = 1; i <= PRESETS; i++) names.add("Preset " + i);
            return names;
        }

        public List<AbilitySlot> getAbilitySlots(int preset) {
            return List.of(slots[preset]);
        }

        public void setAbilitySlot(int preset, int slot, ManasSkill skill, int mode) {
            slots[preset][slot] = new AbilitySlot(skill, mode);
            markDirty();
        }

        public void markDirty() {
            dirty = true;
        }
    }
}
