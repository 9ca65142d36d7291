/*
 * Holds one player's reincarnation essence, soul grade and two ordered lists of locked skill ids,
 * plus a dirty flag. The setters and the add, remove and clear methods set that flag when they
 * change something. writeNbt and readNbt move the data into and out of a "stextras:player"
 * compound under a given root, and both clear the flag. toNet and fromNet carry the same fields as
 * a standalone compound and leave the flag alone.
 */
package org.dorlanor.stextras.storage.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

public class STExtrasPlayerStorage implements ISTExtrasPlayer {

    /**
     * Written as "data_version" into both the saved compound and the network compound.
     */
    private static final int DATA_VERSION = 3;

    private int reincarnationEssence;
    private int soulGrade;
    private final List<ResourceLocation> lockedSkills = new ArrayList<>();
    private final List<ResourceLocation> adminLockedSkills = new ArrayList<>();

    /**
     * Set by changes made through the mutators and by stextras$clearAllData; cleared by writeNbt,
     * readNbt and both clear-dirty methods.
     */
    private boolean dirty;

    @Override
    public int getReincarnationEssence() {
        return reincarnationEssence;
    }

    @Override
    public void setReincarnationEssence(int amount) {
        // Negative amounts are floored to 0, and the flag is set only when the stored value really
        // changes. With essence at 0, setReincarnationEssence(-5) clamps to 0 and leaves dirty
        // untouched.
        int clamped = Math.max(0, amount);
        if (clamped != reincarnationEssence) {
            reincarnationEssence = clamped;
            dirty = true;
        }
    }

    @Override
    public int getSoulGrade() {
        return soulGrade;
    }

    @Override
    public void setSoulGrade(int value) {
        // Same rule as the essence setter: setSoulGrade(3) on a grade of 3 changes nothing and
        // does not mark dirty.
        int clamped = Math.max(0, value);
        if (clamped != soulGrade) {
            soulGrade = clamped;
            dirty = true;
        }
    }

    @Override
    public List<ResourceLocation> getLockedSkills() {
        // A read-only view over the live list, so it reflects later adds and removes; changes must
        // go through the mutators.
        return Collections.unmodifiableList(lockedSkills);
    }

    @Override
    public boolean addLockedSkill(ResourceLocation id) {
        // A null id throws here. An id already present returns false without touching the list or
        // the flag, and new ids keep insertion order.
        Objects.requireNonNull(id, "locked skill id");
        if (!lockedSkills.contains(id)) {
            boolean ok = lockedSkills.add(id);
            if (ok) {
                dirty = true;
            }
            return ok;
        }
        return false;
    }

    @Override
    public boolean removeLockedSkill(ResourceLocation id) {
        // Removes the first equal entry. When the id is absent, it returns false and leaves the
        // flag alone.
        boolean ok = lockedSkills.remove(id);
        if (ok) {
            dirty = true;
        }
        return ok;
    }

    @Override
    public void clearLockedSkills() {
        // The emptiness check stops a clear of an already empty list from marking the data dirty.
        if (!lockedSkills.isEmpty()) {
            lockedSkills.clear();
            dirty = true;
        }
    }


    @Override
    public List<ResourceLocation> getAdminLockedSkills() {
        return Collections.unmodifiableList(adminLockedSkills);
    }

    @Override
    public boolean addAdminLockedSkill(ResourceLocation id) {
        // Mirrors addLockedSkill for the separate admin list; the two lists are independent, so
        // one id may sit in both.
        Objects.requireNonNull(id, "admin locked skill id");
        if (!adminLockedSkills.contains(id)) {
            boolean ok = adminLockedSkills.add(id);
            if (ok) {
                dirty = true;
            }
            return ok;
        }
        return false;
    }

    @Override
    public boolean removeAdminLockedSkill(ResourceLocation id) {
        boolean ok = adminLockedSkills.remove(id);
        if (ok) {
            dirty = true;
        }
        return ok;
    }

    @Override
    public void clearAdminLockedSkills() {
        if (!adminLockedSkills.isEmpty()) {
            adminLockedSkills.clear();
            dirty = true;
        }
    }


    @Override
    public void stextras$clearAllData() {
        // Unlike the per-field methods, this always marks dirty, even when everything was already
        // zero and empty.
        reincarnationEssence = 0;
        soulGrade = 0;
        lockedSkills.clear();
        adminLockedSkills.clear();
        dirty = true;
    }

    @Override
    public boolean stextras$isDirty() {
        return dirty;
    }

    @Override
    public void stextras$clearDirty() {
        dirty = false;
    }

    /**
     * Aliases of the stextras$ dirty methods that read and reset the same flag.
     */
    public boolean isDirty() {
        return dirty;
    }

    public void clearDirty() {
        dirty = false;
    }

    // ---------- Persistence ----------

    public void writeNbt(CompoundTag root) {
        // getCompound yields the existing compound or a new empty one, so other keys already under
        // "stextras:player" survive. The tag is put back under the root afterwards so that a newly
        // created one gets attached.
        CompoundTag tag = root.getCompound("stextras:player");
        tag.putInt("data_version", DATA_VERSION);
        tag.putInt("reincarnation_essence", reincarnationEssence);
        tag.putInt("soul_grade", soulGrade);


        ListTag list = new ListTag();
        for (ResourceLocation rl : lockedSkills) {
            list.add(StringTag.valueOf(rl.toString()));
        }
        tag.put("locked_skills", list);


        ListTag adminList = new ListTag();
        for (ResourceLocation rl : adminLockedSkills) {
            adminList.add(StringTag.valueOf(rl.toString()));
        }
        tag.put("admin_locked_skills", adminList);

        root.put("stextras:player", tag);
        // The in-memory state now matches what was written, so the pending-change flag is reset.
        dirty = false;
    }

    public void readNbt(CompoundTag root) {
        // With no saved compound, the current values and the dirty flag are kept as they are.
        if (!root.contains("stextras:player")) return;

        CompoundTag tag = root.getCompound("stextras:player");

        // getInt gives 0 for a missing key, so a partial save loads these as zero.
        reincarnationEssence = tag.getInt("reincarnation_essence");
        soulGrade = tag.getInt("soul_grade");


        lockedSkills.clear();
        if (tag.contains("locked_skills")) {
            // Asking for string elements yields an empty list if the stored list holds another
            // type. tryParse returns null for a malformed id, which is skipped, and the catch
            // drops any other failure so one bad entry does not stop the load.
            ListTag list = tag.getList("locked_skills", Tag.TAG_STRING);
            for (int i = 0; i < list.size(); i++) {
                String s = list.getString(i);
                try {
                    ResourceLocation rl = ResourceLocation.tryParse(s);
                    if (rl != null) lockedSkills.add(rl);
                } catch (Exception ignored) {}
            }
        }


        adminLockedSkills.clear();
        if (tag.contains("admin_locked_skills")) {
            // Parsed the same way as the player-locked list, into the admin list.
            ListTag list = tag.getList("admin_locked_skills", Tag.TAG_STRING);
            for (int i = 0; i < list.size(); i++) {
                String s = list.getString(i);
                try {
                    ResourceLocation rl = ResourceLocation.tryParse(s);
                    if (rl != null) adminLockedSkills.add(rl);
                } catch (Exception ignored) {}
            }
        }

        // Freshly loaded data counts as saved, so nothing is marked pending.
        dirty = false;
    }

    public CompoundTag toNet() {
        // Builds a new standalone compound with the same keys as the saved one, touching no root
        // tag and not the dirty flag.
        CompoundTag t = new CompoundTag();
        t.putInt("data_version", DATA_VERSION);
        t.putInt("reincarnation_essence", reincarnationEssence);
        t.putInt("soul_grade", soulGrade);


        ListTag list = new ListTag();
        for (ResourceLocation rl : lockedSkills) {
            list.add(StringTag.valueOf(rl.toString()));
        }
        t.put("locked_skills", list);


        ListTag adminList = new ListTag();
        for (ResourceLocation rl : adminLockedSkills) {
            adminList.add(StringTag.valueOf(rl.toString()));
        }
        t.put("admin_locked_skills", adminList);

        return t;
    }

    public void fromNet(CompoundTag t) {
        // There is no presence check here: missing keys set the values to 0 and leave the lists
        // empty after the clears, and the dirty flag is left unchanged.
        this.reincarnationEssence = t.getInt("reincarnation_essence");
        this.soulGrade = t.getInt("soul_grade");


        lockedSkills.clear();
        if (t.contains("locked_skills")) {
            ListTag list = t.getList("locked_skills", Tag.TAG_STRING);
            for (int i = 0; i < list.size(); i++) {
                String s = list.getString(i);
                try {
                    ResourceLocation rl = ResourceLocation.tryParse(s);
                    if (rl != null) lockedSkills.add(rl);
                } catch (Exception ignored) {}
            }
        }


        adminLockedSkills.clear();
        if (t.contains("admin_locked_skills")) {
            ListTag list = t.getList("admin_locked_skills", Tag.TAG_STRING);
            for (int i = 0; i < list.size(); i++) {
                String s = list.getString(i);
                try {
                    ResourceLocation rl = ResourceLocation.tryParse(s);
                    if (rl != null) adminLockedSkills.add(rl);
                } catch (Exception ignored) {}
            }
        }
    }
}
