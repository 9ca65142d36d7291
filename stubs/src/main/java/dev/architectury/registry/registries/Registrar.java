/* Small replacement for Architectury's Registrar (library): registers into a registry at once and reads it back. */
package dev.architectury.registry.registries;

import java.util.Iterator;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Each register call runs its supplier and registers at once. Architectury's NeoForge registrar
 * defers entries to the registry event.
 */
public class Registrar<T> implements Iterable<T> {
    private final Registry<T> registry;

    public Registrar(ResourceKey<Registry<T>> key) {
        this.registry = BuiltInRegistries.lookup(key);
    }

    public <E extends T> RegistrySupplier<E> register(ResourceLocation id, Supplier<E> supplier) {
        ((MappedRegistry<T>) registry).register(id, supplier.get());
        return new RegistrySupplier<>(registry, id);
    }

    public T get(ResourceLocation id) {
        return registry.get(id);
    }

    public ResourceLocation getId(T value) {
        return registry.getKey(value);
    }

    public boolean contains(ResourceLocation id) {
        return registry.containsKey(id);
    }

    public Set<ResourceLocation> getIds() {
        return registry.keySet();
    }

    @Override
    public Iterator<T> iterator() {
        return registry.iterator();
    }
}
