/* Stand-in for Tensura's TensuraAttributes (host, not the real mod): max magicule and max aura, whose sum is the max EP. */
package io.github.manasmods.tensura.registry.attribute;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

public final class TensuraAttributes {
    public static final Holder<Attribute> MAX_MAGICULE = register("max_magicule");
    public static final Holder<Attribute> MAX_AURA = register("max_aura");

    private TensuraAttributes() {
    }

    public static void init() {
    }

    private static Holder<Attribute> register(String name) {
        return ((MappedRegistry<Attribute>) BuiltInRegistries.ATTRIBUTE).register(ResourceLocation.fromNamespaceAndPath("tensura", name),
                new RangedAttribute("tensura.attribute." + name, 0, 0, 1.0E12));
    }
}
