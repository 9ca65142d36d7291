/* Stand-in for Minecraft's BuiltInRegistries (host, not the real game): the static registries, filled with the vanilla entries the mod names. */
package net.minecraft.core.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;

/**
 * Filling is lazy, unlike the game, where a bootstrap step fills and freezes these registries. The
 * first read of any registry runs bootstrap, and the flag makes it run once. lookup is a host
 * addition: keys such as damage types, enchantments and loot tables get an empty registry, not the
 * content from data packs.
 */
public final class BuiltInRegistries {
    private static final Map<ResourceLocation, Registry<?>> ALL = new ConcurrentHashMap<>();
    public static final Registry<Block> BLOCK = create(Registries.BLOCK, "air");
    public static final Registry<Item> ITEM = create(Registries.ITEM, "air");
    public static final Registry<EntityType<?>> ENTITY_TYPE = create(Registries.ENTITY_TYPE, "pig");
    public static final Registry<MobEffect> MOB_EFFECT = create(Registries.MOB_EFFECT, null);
    public static final Registry<SoundEvent> SOUND_EVENT = create(Registries.SOUND_EVENT, null);
    public static final Registry<MenuType<?>> MENU = create(Registries.MENU, null);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = create(Registries.CREATIVE_MODE_TAB, null);
    public static final Registry<Attribute> ATTRIBUTE = create(Registries.ATTRIBUTE, null);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = create(Registries.DATA_COMPONENT_TYPE, null);
    public static final Registry<StructureProcessorType<?>> STRUCTURE_PROCESSOR = create(Registries.STRUCTURE_PROCESSOR, null);

    private static boolean bootstrapped;

    /** Vanilla content registers itself in its class initialisers; they run before the first lookup in any of these registries. */
    public static synchronized void bootstrap() {
        if (bootstrapped) return;
        bootstrapped = true;
        net.minecraft.world.level.block.Blocks.bootstrap();
        net.minecraft.world.item.Items.bootstrap();
        EntityType.bootstrap();
        net.minecraft.world.effect.MobEffects.bootstrap();
        net.minecraft.sounds.SoundEvents.bootstrap();
        net.minecraft.world.entity.ai.attributes.Attributes.bootstrap();
        net.minecraft.core.component.DataComponents.bootstrap();
    }

    private static <T> Registry<T> create(ResourceKey<? extends Registry<T>> key, String defaultPath) {
        MappedRegistry<T> registry = new MappedRegistry<>(key, defaultPath == null ? null : ResourceLocation.withDefaultNamespace(defaultPath));
        registry.runBeforeFirstRead(BuiltInRegistries::bootstrap);
        ALL.put(key.location(), registry);
        return registry;
    }

    /** The registry for a key; keys without a built-in registry (mod or data-driven ones) get an empty one, created once. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> lookup(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) ALL.computeIfAbsent(key.location(), k -> new MappedRegistry<>(key));
    }
}
