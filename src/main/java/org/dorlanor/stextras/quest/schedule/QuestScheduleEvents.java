package org.dorlanor.stextras.quest.schedule;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import net.minecraft.server.MinecraftServer;

/**
 * Events of the daily and weekly quest schedule.
 */
public final class QuestScheduleEvents {

    private QuestScheduleEvents() {
    }

    /** Fires when the schedule changes. */
    @FunctionalInterface
    public interface Sync {
        /**
         * The snapshot is a copy; {@code isMaster} is true when this server made the change and
         * false when it was taken from a remote schedule.
         */
        void onSync(MinecraftServer server, QuestSchedule snapshot, boolean isMaster);
    }

    public static final Event<Sync> SYNC = EventFactory.createLoop(Sync.class);
}
