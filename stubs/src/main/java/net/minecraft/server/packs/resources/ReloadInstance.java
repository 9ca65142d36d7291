/* Stand-in for Minecraft's ReloadInstance (host, not the real game): progress of a running resource reload. */
package net.minecraft.server.packs.resources;

public interface ReloadInstance {
    float getActualProgress();

    boolean isDone();

    void checkExceptions();
}
