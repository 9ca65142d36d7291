/* Stand-in for Minecraft's StatType (host, not the real game): a family of stats over a registry, one Stat per entry. */
package net.minecraft.stats;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

import java.util.IdentityHashMap;
import java.util.Map;

public final class StatType<T> {
    private final Registry<T> registry;
    private final ResourceLocation id;
    private final Map<T, Stat<T>> stats = new IdentityHashMap<>();

    public StatType(Registry<T> registry, ResourceLocation id) {
        this.registry = registry;
        this.id = id;
    }

    public synchronized Stat<T> get(T value) {
        return stats.computeIfAbsent(value, v -> new Stat<>(this, v));
    }

    public Registry<T> getRegistry() {
        return registry;
    }

    public ResourceLocation getId() {
        return id;
    }
}
