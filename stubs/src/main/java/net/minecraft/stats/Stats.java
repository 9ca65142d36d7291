/* Stand-in for Minecraft's Stats (host, not the real game): the stat types the mod reads. */
package net.minecraft.stats;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

import java.util.LinkedHashMap;
import java.util.Map;

public class Stats {
    /** Every stat type by id, for loading saved stats. */
    public static final Map<ResourceLocation, StatType<?>> TYPES = new LinkedHashMap<>();
    /** Kills of each entity type; ServerPlayer.awardKillScore-style code adds to it. */
    public static final StatType<EntityType<?>> ENTITY_KILLED = register("killed", new StatType<>(BuiltInRegistries.ENTITY_TYPE,
            ResourceLocation.withDefaultNamespace("killed")));
    public static final StatType<EntityType<?>> ENTITY_KILLED_BY = register("killed_by", new StatType<>(BuiltInRegistries.ENTITY_TYPE,
            ResourceLocation.withDefaultNamespace("killed_by")));

    /**
     * Types go into TYPES here, not the game's stat type registry.
     */
    private static <T> StatType<T> register(String name, StatType<T> type) {
        TYPES.put(type.getId(), type);
        return type;
    }
}
