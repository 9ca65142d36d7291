/* Stand-in for Tensura's TensuraDataComponents (host, not the real mod): item components for bound skills and gear EP. */
package io.github.manasmods.tensura.registry.item.misc;

import java.util.List;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

public final class TensuraDataComponents {
    private static final DeferredRegister<DataComponentType<?>> COMPONENTS = DeferredRegister.create("tensura", Registries.DATA_COMPONENT_TYPE);
    /** The one skill bound to a spell tome or a spell-cast item. */
    public static final RegistrySupplier<DataComponentType<ResourceLocation>> SKILL = COMPONENTS.register("skill", () -> DataComponentType.<ResourceLocation>builder().build());
    /** Skills bound to an item holding several. */
    public static final RegistrySupplier<DataComponentType<List<ResourceLocation>>> SKILL_LIST = COMPONENTS.register("skill_list", () -> DataComponentType.<List<ResourceLocation>>builder().build());
    /** EP a piece of gear has absorbed. */
    public static final RegistrySupplier<DataComponentType<Double>> GEAR_EP = COMPONENTS.register("gear_ep", () -> DataComponentType.<Double>builder().build());

    private TensuraDataComponents() {
    }

    public static void init() {
        COMPONENTS.register();
    }
}
