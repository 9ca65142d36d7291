/* Stand-in for NeoForge's FMLClientSetupEvent (host): posted on the mod bus; queued work runs on the main thread after it. */
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;

public class FMLClientSetupEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable task) {
        work.add(task);
        // Completes at once, before the task runs; NeoForge's completes after it.
        return CompletableFuture.completedFuture(null);
    }

    /** Called by the loader once every listener has seen the event. */
    public void runQueuedWork() {
        work.forEach(Runnable::run);
        work.clear();
    }
}
