/* Small replacement for Architectury's TickEvent (library): per-tick server events, fired by MinecraftServer.tickServer(). */
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import net.minecraft.server.MinecraftServer;

public interface TickEvent {
    Event<Server> SERVER_PRE = EventFactory.createLoop(Server.class);
    Event<Server> SERVER_POST = EventFactory.createLoop(Server.class);

    interface Server {
        void tick(MinecraftServer server);
    }
}
