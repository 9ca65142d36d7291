/* Stand-in for Minecraft's RegistryAccess (host, not the real game): all registries of a running game; BUILTIN serves the built-in and data registries through BuiltInRegistries.lookup. */
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess BUILTIN = new RegistryAccess() {
        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
            // Unknown keys give an empty registry; Minecraft throws.
            return (Registry<E>) BuiltInRegistries.lookup((ResourceKey) key);
        }
    };

    <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key);
}
