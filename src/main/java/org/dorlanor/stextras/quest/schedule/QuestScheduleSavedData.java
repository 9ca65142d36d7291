/*
 * Stores the single global quest schedule as saved data in the overworld's data storage under one
 * fixed key. computeIfAbsent returns the same cached instance to every caller of get. Changes made
 * through schedule() are written by save only after setDirty has been called.
 */
package org.dorlanor.stextras.quest.schedule;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;

public class QuestScheduleSavedData extends SavedData {
    private static final String KEY = "stextras_global_quests";
    /**
     * Final, so the object handed out by schedule() is always the one that save writes; callers
     * change it in place and must then call setDirty.
     */
    private final QuestSchedule schedule = new QuestSchedule();

    public QuestSchedule schedule() { return schedule; }

    public static QuestScheduleSavedData get(MinecraftServer server) {
        var storage = server.overworld().getDataStorage();
        // Creates an empty schedule when nothing is stored yet, and otherwise loads the stored
        // tag. The registry lookup argument is ignored.
        return storage.computeIfAbsent(new SavedData.Factory<>(
                QuestScheduleSavedData::new,
                (tag, holders) -> load(tag),
                DataFixTypes.LEVEL
        ), KEY);
    }

    public static QuestScheduleSavedData load(CompoundTag tag) {
        var data = new QuestScheduleSavedData();
        // Fields are copied one by one because the final schedule object can't be replaced. A tag
        // without "schedule" leaves the defaults in place.
        if (tag.contains("schedule")) {
            var s = QuestSchedule.fromNbt(tag.getCompound("schedule"));
            data.schedule().dailyCode = s.dailyCode;
            data.schedule().dailyCount = s.dailyCount;
            data.schedule().dailyNonce = s.dailyNonce;
            data.schedule().weeklyCode = s.weeklyCode;
            data.schedule().weeklyCount = s.weeklyCount;
            data.schedule().weeklyNonce = s.weeklyNonce;
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, net.minecraft.core.HolderLookup.Provider registries) {
        tag.put("schedule", schedule.toNbt());
        return tag;
    }
}
