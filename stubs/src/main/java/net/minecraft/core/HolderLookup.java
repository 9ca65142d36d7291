/* Stand-in for Minecraft's HolderLookup (host, not the real game): lookups of registry holders; Provider gives the registries. */
package net.minecraft.core;

public interface HolderLookup<T> {
    interface Provider {
    }
}
