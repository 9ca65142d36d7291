/* Stand-in for Minecraft's HolderLookup (host, not the real game): lookups of registry holders; Provider gives the registries. */
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> {
    Optional<Holder.Reference<T>> get(ResourceKey<T> key);

    interface Provider {
        <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key);

        default <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
            try {
                return Optional.of(lookupOrThrow(key));
            } catch (IllegalStateException e) {
                return Optional.empty();
            }
        }
    }
}
