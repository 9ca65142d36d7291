/* Stand-in for Tensura's TensuraPlayerStorage (host, not the real mod): reset counter, boss kills and Tensura's own
   skill locks (skills kept through a reset, one per RESET_PER_SKILL_LOCK resets plus a bonus). */
package io.github.manasmods.tensura.storage.player;

import java.util.ArrayList;
import java.util.List;

import io.github.manasmods.tensura.world.TensuraGameRules;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class TensuraPlayerStorage implements ITensuraPlayer {
    private int resetCounter;
    private int bossKills;
    private int bonusSkillLock;
    private final List<ResourceLocation> lockedSkills = new ArrayList<>();
    private boolean dirty;

    @Override
    public int getResetCounter() {
        return resetCounter;
    }

    @Override
    public void setResetCounter(int resetCounter) {
        this.resetCounter = resetCounter;
        markDirty();
    }

    @Override
    public int getBossKills() {
        return bossKills;
    }

    public int getBonusSkillLock() {
        return bonusSkillLock;
    }

    public void setBonusSkillLock(int bonusSkillLock) {
        this.bonusSkillLock = bonusSkillLock;
        markDirty();
    }

    public void addLockedSkill(ResourceLocation skill) {
        if (!lockedSkills.contains(skill)) lockedSkills.add(skill);
        markDirty();
    }

    public List<ResourceLocation> getLockedSkills() {
        return lockedSkills;
    }

    /** Drops the oldest locks beyond the allowance: resets / RESET_PER_SKILL_LOCK + bonus locks. */
    public void limitLockedSkills(Level level) {
        int per = level.getGameRules().getInt(TensuraGameRules.RESET_PER_SKILL_LOCK);
        int allowed = (per > 0 ? resetCounter / per : 0) + bonusSkillLock;
        while (lockedSkills.size() > Math.max(0, allowed)) lockedSkills.remove(0);
        markDirty();
    }

    @Override
    public void markDirty() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void resetDirty() {
        dirty = false;
    }

    public void load(CompoundTag tag) {
        resetCounter = tag.getInt("ResetCounter");
        bossKills = tag.getInt("BossKills");
        bonusSkillLock = tag.getInt("BonusSkillLock");
        lockedSkills.clear();
        ListTag list = tag.getList("LockedSkills", Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) {
            ResourceLocation id = ResourceLocation.tryParse(list.getString(i));
            if (id != null) lockedSkills.add(id);
        }
    }

    public void save(CompoundTag tag) {
        tag.putInt("ResetCounter", resetCounter);
        tag.putInt("BossKills", bossKills);
        tag.putInt("BonusSkillLock", bonusSkillLock);
        ListTag list = new ListTag();
        for (ResourceLocation id : lockedSkills) list.add(StringTag.valueOf(id.toString()));
        tag.put("LockedSkills", list);
    }
}
