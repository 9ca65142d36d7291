/*
 * Bundles every reward kind a quest can grant: items, skills, "re" and xp amounts, and command
 * strings. Every field may be null. isEmpty and toNbt both treat null, empty and non-positive
 * values as absent, so toNbt writes only keys that carry something. fromNbt reverses this but
 * always creates all three lists, so a loaded set never has null lists, unlike a freshly built
 * one.
 */
package org.dorlanor.stextras.quest.definition;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/** Rewards granted when a quest completes. */
public class QuestRewardSet {
    public List<QuestRewardItem> items;
    public List<QuestRewardSkill> skills;
    /**
     * Boxed so that null can mean unset; zero and negative values are also treated as no reward.
     */
    public Integer re;
    public Integer xp;
    public List<String> commands;

    public boolean isEmpty() {
        return (items == null || items.isEmpty())
                && (skills == null || skills.isEmpty())
                && (re == null || re <= 0)
                && (xp == null || xp <= 0)
                && (commands == null || commands.isEmpty());
    }

    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        // A value of 0 or below is not written, so re = 0 comes back from fromNbt as null.
        if (re != null && re > 0) tag.putInt("re", re);
        if (xp != null && xp > 0) tag.putInt("xp", xp);
        if (items != null && !items.isEmpty()) {
            ListTag itemList = new ListTag();
            // Each entry is serialized through its own toNbt, keeping list order.
            for (QuestRewardItem item : items) {
                itemList.add(item.toNbt());
            }
            tag.put("items", itemList);
        }
        if (skills != null && !skills.isEmpty()) {
            ListTag skillList = new ListTag();
            for (QuestRewardSkill skill : skills) {
                skillList.add(skill.toNbt());
            }
            tag.put("skills", skillList);
        }
        if (commands != null && !commands.isEmpty()) {
            ListTag cmdList = new ListTag();
            for (String cmd : commands) {
                cmdList.add(StringTag.valueOf(cmd));
            }
            tag.put("commands", cmdList);
        }
        return tag;
    }

    public static QuestRewardSet fromNbt(CompoundTag tag) {
        QuestRewardSet rewards = new QuestRewardSet();
        if (tag.contains("re")) {
            rewards.re = tag.getInt("re");
        }
        if (tag.contains("xp")) {
            rewards.xp = tag.getInt("xp");
        }
        // Created even when the key is absent, so callers can iterate the list without a null
        // check.
        rewards.items = new java.util.ArrayList<>();
        if (tag.contains("items")) {
            // The type argument filters the read: a stored list of another element type comes back
            // empty.
            ListTag itemList = tag.getList("items", Tag.TAG_COMPOUND);
            for (int i = 0; i < itemList.size(); i++) {
                rewards.items.add(QuestRewardItem.fromNbt(itemList.getCompound(i)));
            }
        }
        rewards.skills = new java.util.ArrayList<>();
        if (tag.contains("skills")) {
            ListTag skillList = tag.getList("skills", Tag.TAG_COMPOUND);
            for (int i = 0; i < skillList.size(); i++) {
                rewards.skills.add(QuestRewardSkill.fromNbt(skillList.getCompound(i)));
            }
        }
        rewards.commands = new java.util.ArrayList<>();
        if (tag.contains("commands")) {
            // Commands are stored as plain string tags and read back in the same order.
            ListTag cmdList = tag.getList("commands", Tag.TAG_STRING);
            for (int i = 0; i < cmdList.size(); i++) {
                rewards.commands.add(cmdList.getString(i));
            }
        }
        return rewards;
    }
}
