/* Small replacement for Architectury's RegistrySupplier (library): a registered entry, usable as a Holder. */
package dev.architectury.registry.registries;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class RegistrySupplier<T> implements Supplier<T>, Holder<T> {
    private final Registry<? super T> registry;
    private final ResourceLocation id;

    RegistrySupplier(Registry<? super T> registry, ResourceLocation id) {
        this.registry = registry;
        this.id = id;
    }

    public ResourceLocation getId() {
        return id;
    }

    public boolean isPresent() {
        return registry.containsKey(id);
    }

    /** The registered value; throws before the entry is registered, as the real supplier does. */
    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        if (!isPresent()) {
            throw new IllegalStateException("Registry entry not present: " + id);
        }
        return (T) registry.get(id);
    }

    @Override
    public T value() {
        return get();
    }

    @Override
    @SuppressWarnings("unchecked")
    public Optional<ResourceKey<T>> unwrapKey() {
        return Optional.of(ResourceKey.create((ResourceKey<Registry<T>>) (ResourceKey<?>) registry.key(), id));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Holder<?> other && other.unwrapKey().equals(unwrapKey());
    }

    @Override
    public int hashCode() {
        return unwrapKey().hashCode();
    }

    @Override
    public String toString() {
        return "RegistrySupplier{" + id + "}";
    }
}
