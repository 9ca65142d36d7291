/*
 * One skill reward: a skill id plus optional mastery, remove time and a flag that waives the
 * magicule cost. toNbt writes only the values that are set, and fromNbt leaves the defaults for
 * absent keys, so unset values survive a round trip.
 */
package org.dorlanor.stextras.quest.definition;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/** Tensura skill reward */
public class QuestRewardSkill {
    public ResourceLocation id;
    /** Negative means not set. */
    public double mastery = -1;
    /**
     * Uses the same rule as mastery: -1 means not set, and only 0 or more is written.
     */
    public int removeTime = -1;

    public boolean noMagiculeCost = false;

    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        if (id != null) {
            tag.putString("id", id.toString());
        }
        // A mastery of 0 is kept; only negative values are dropped, and they reload as -1.
        if (mastery >= 0) {
            tag.putDouble("mastery", mastery);
        }
        if (removeTime >= 0) {
            tag.putInt("removeTime", removeTime);
        }
        // Only true is written; an absent key loads as the false default.
        if (noMagiculeCost) {
            tag.putBoolean("noMagiculeCost", true);
        }
        return tag;
    }

    public static QuestRewardSkill fromNbt(CompoundTag tag) {
        QuestRewardSkill skill = new QuestRewardSkill();
        if (tag.contains("id")) {
            skill.id = ResourceLocation.parse(tag.getString("id"));
        }
        if (tag.contains("mastery")) {
            skill.mastery = tag.getDouble("mastery");
        }
        if (tag.contains("removeTime")) {
            skill.removeTime = tag.getInt("removeTime");
        }
        if (tag.contains("noMagiculeCost")) {
            skill.noMagiculeCost = tag.getBoolean("noMagiculeCost");
        }
        return skill;
    }
}
