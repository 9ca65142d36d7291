/* Stand-in for Minecraft's MappedRegistry (host, not the real game): insertion-ordered registry; with a default id it acts as a defaulted registry (unknown ids give the default value). */
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Folds the game's MappedRegistry and DefaultedMappedRegistry into one class. frozen is never set,
 * so register accepts entries at any time, with no freeze step. The runBeforeFirstRead hook is a
 * host addition: the first lookup of any kind runs the bootstrap. register never triggers it, so
 * the bootstrap can register entries without recursing.
 */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private boolean frozen;
    private Runnable beforeFirstRead;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    /** Host side: work to run once before the first lookup (e.g. registering the vanilla content). */
    public void runBeforeFirstRead(Runnable action) {
        beforeFirstRead = action;
    }

    private void read() {
        Runnable action = beforeFirstRead;
        if (action != null) {
            beforeFirstRead = null;
            action.run();
        }
    }

    public Holder.Reference<T> register(ResourceLocation id, T value) {
        return register(ResourceKey.create(key, id), value);
    }

    public Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        if (frozen) throw new IllegalStateException("Registry is already frozen: " + key.location() + " (adding " + entryKey.location() + ")");
        if (value == null) throw new NullPointerException("Null value for " + entryKey);
        if (byId.containsKey(entryKey.location())) throw new IllegalStateException("Duplicate registration in " + key.location() + ": " + entryKey.location());
        if (byValue.containsKey(value)) throw new IllegalStateException("Value registered twice in " + key.location() + ": " + entryKey.location());
        Holder.Reference<T> holder = new Holder.Reference<>(entryKey, value);
        byId.put(entryKey.location(), holder);
        byValue.put(value, holder);
        return holder;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public T get(ResourceLocation id) {
        read();
        Holder.Reference<T> h = id == null ? null : byId.get(id);
        if (h == null && defaultId != null) h = byId.get(defaultId);
        return h == null ? null : h.value();
    }

    @Override
    public ResourceLocation getKey(T value) {
        read();
        Holder.Reference<T> h = byValue.get(value);
        return h != null ? h.key().location() : defaultId;
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        read();
        return byId.containsKey(id);
    }

    @Override
    public Set<ResourceLocation> keySet() {
        read();
        return java.util.Collections.unmodifiableSet(byId.keySet());
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        read();
        return Optional.ofNullable(byId.get(id));
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        read();
        Holder.Reference<T> h = byValue.get(value);
        return h != null ? h : Holder.direct(value);
    }

    @Override
    public Iterator<T> iterator() {
        read();
        return byId.values().stream().map(Holder.Reference::value).iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + "]";
    }
}
