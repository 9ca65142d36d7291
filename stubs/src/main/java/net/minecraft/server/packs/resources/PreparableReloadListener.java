/* Stand-in for Minecraft's PreparableReloadListener (host, not the real game): something rebuilt from the packs on each reload. */
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /** Runs the whole reload at once against the given packs (the host has no background stages). */
    void reload(ResourceManager manager);
}
