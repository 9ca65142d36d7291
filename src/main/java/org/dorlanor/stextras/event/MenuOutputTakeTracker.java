/*
 * Keeps one on/off flag per thread: begin sets it, end clears it back to the initial false, and
 * the query reads the calling thread's own value.
 */
package org.dorlanor.stextras.event;

/**
 * Thread-local flag used to briefly suppress slot-output events while it is set.
 */
public final class MenuOutputTakeTracker {
    private static final ThreadLocal<Boolean> SUPPRESS_SLOT_OUTPUT_EVENTS =
            ThreadLocal.withInitial(() -> false);

    private MenuOutputTakeTracker() {
    }

    public static void beginSuppressingSlotEvents() {
        SUPPRESS_SLOT_OUTPUT_EVENTS.set(true);
    }

    public static void endSuppressingSlotEvents() {
        // Removing the value, rather than setting false, also frees this thread's slot; the next
        // get sees false again.
        SUPPRESS_SLOT_OUTPUT_EVENTS.remove();
    }

    public static boolean isSuppressingSlotEvents() {
        return SUPPRESS_SLOT_OUTPUT_EVENTS.get();
    }
}
