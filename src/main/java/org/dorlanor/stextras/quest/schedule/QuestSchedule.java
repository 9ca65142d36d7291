/*
 * Holds the global quest schedule: for both daily and weekly it keeps a UTC day or week code, how
 * many quests to assign and a reroll counter. It converts to and from an NBT compound whose keys
 * must stay identical in toNbt and fromNbt.
 */
package org.dorlanor.stextras.quest.schedule;

import net.minecraft.nbt.CompoundTag;

public class QuestSchedule {
    /**
     * -1 matches no current epoch day, so a fresh schedule always looks stale and is rolled on the
     * first check.
     */
    public long dailyCode = -1;
    public int dailyCount = 0;
    /**
     * Raised by forced rerolls and reset to 0 whenever a new day code is rolled.
     */
    public int dailyNonce = 0;

    public long weeklyCode = -1;
    public int weeklyCount = 0;
    public int weeklyNonce = 0;

    public CompoundTag toNbt() {
        CompoundTag t = new CompoundTag();
        t.putLong("daily_code", dailyCode);
        t.putInt("daily_count", dailyCount);
        t.putInt("daily_nonce", dailyNonce);
        t.putLong("weekly_code", weeklyCode);
        t.putInt("weekly_count", weeklyCount);
        t.putInt("weekly_nonce", weeklyNonce);
        return t;
    }

    public static QuestSchedule fromNbt(CompoundTag tag) {
        var s = new QuestSchedule();
        // Missing keys keep the field defaults, so a partial tag still loads.
        if (tag.contains("daily_code")) s.dailyCode = tag.getLong("daily_code");
        if (tag.contains("daily_count")) s.dailyCount = tag.getInt("daily_count");
        if (tag.contains("daily_nonce")) s.dailyNonce = tag.getInt("daily_nonce");
        if (tag.contains("weekly_code")) s.weeklyCode = tag.getLong("weekly_code");
        if (tag.contains("weekly_count")) s.weeklyCount = tag.getInt("weekly_count");
        if (tag.contains("weekly_nonce")) s.weeklyNonce = tag.getInt("weekly_nonce");
        return s;
    }
}
