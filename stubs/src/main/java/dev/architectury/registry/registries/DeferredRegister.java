/* Small replacement for Architectury's DeferredRegister (library): collects entries and registers them on register(). */
package dev.architectury.registry.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Entries go straight into the built-in registry when register() runs. Architectury instead
 * registers them during the loader's registry event.
 */
public final class DeferredRegister<T> {
    private final String modId;
    private final Registry<T> registry;
    private final Map<ResourceLocation, Supplier<? extends T>> pending = new LinkedHashMap<>();
    private boolean registered;

    private DeferredRegister(String modId, Registry<T> registry) {
        this.modId = modId;
        this.registry = registry;
    }

    public static <T> DeferredRegister<T> create(String modId, ResourceKey<Registry<T>> key) {
        return new DeferredRegister<>(modId, BuiltInRegistries.lookup(key));
    }

    public <R extends T> RegistrySupplier<R> register(String name, Supplier<? extends R> supplier) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(modId, name);
        if (registered) {
            ((MappedRegistry<T>) registry).register(id, supplier.get());
        } else {
            pending.put(id, supplier);
        }
        return new RegistrySupplier<>(registry, id);
    }

    /** Registers everything collected so far; later entries register at once. */
    public void register() {
        if (!registered) {
            registered = true;
            pending.forEach((id, supplier) -> ((MappedRegistry<T>) registry).register(id, supplier.get()));
            pending.clear();
        }
    }
}
