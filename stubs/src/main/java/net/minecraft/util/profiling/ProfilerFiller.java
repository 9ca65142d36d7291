/* Stand-in for Minecraft's ProfilerFiller (host, not the real game): the profiler handed to reload listeners; it records nothing. */
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    ProfilerFiller EMPTY = new ProfilerFiller() {
    };
}
