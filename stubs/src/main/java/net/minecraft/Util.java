/* Stand-in for Minecraft's Util (host, not the real game): the monotonic millisecond clock. */
package net.minecraft;

public class Util {
    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }
}
