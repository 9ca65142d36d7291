/* Small replacement for Architectury's ReloadListenerRegistry (library): keeps the reload listeners per pack type; the server runs the SERVER_DATA ones. */
package dev.architectury.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class ReloadListenerRegistry {
    private static final Map<PackType, List<PreparableReloadListener>> LISTENERS = new EnumMap<>(PackType.class);

    public static void register(PackType type, PreparableReloadListener listener, ResourceLocation id) {
        LISTENERS.computeIfAbsent(type, t -> new ArrayList<>()).add(listener);
    }

    /** Host side: the listeners registered for a pack type, in registration order. */
    public static List<PreparableReloadListener> listeners(PackType type) {
        return List.copyOf(LISTENERS.getOrDefault(type, List.of()));
    }
}
