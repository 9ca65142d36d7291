/* Stand-in for Minecraft's Registry (host, not the real game): id <-> value map with holders; see MappedRegistry. */
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    T get(ResourceLocation id);

    default T get(ResourceKey<T> key) {
        return key == null ? null : get(key.location());
    }

    ResourceLocation getKey(T value);

    boolean containsKey(ResourceLocation id);

    Set<ResourceLocation> keySet();

    Optional<Holder.Reference<T>> getHolder(ResourceLocation id);

    default Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) {
        return getHolder(key.location());
    }

    /** The registered holder for the value, or a direct holder if it is not registered. */
    Holder<T> wrapAsHolder(T value);

    default int getId(T value) {
        int i = 0;
        for (T t : this) {
            if (t == value) return i;
            i++;
        }
        return -1;
    }

    default int size() {
        return keySet().size();
    }

    default Stream<T> stream() {
        return StreamSupport.stream(spliterator(), false);
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        ((MappedRegistry<V>) registry).register(id, value);
        return value;
    }
}
