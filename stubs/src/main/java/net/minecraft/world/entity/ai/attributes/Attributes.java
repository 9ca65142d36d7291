/* Stand-in for Minecraft's Attributes (host, not the real game): the vanilla attributes the host uses, registered in BuiltInRegistries.ATTRIBUTE. */
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only these six attributes are registered in this stub, unlike Minecraft, which registers many
 * more; bootstrap does nothing, but calling it loads the class and so runs these registrations.
 */
public class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = register("generic.max_health", new RangedAttribute("attribute.name.generic.max_health", 20, 1, 1024));
    public static final Holder<Attribute> MOVEMENT_SPEED = register("generic.movement_speed", new RangedAttribute("attribute.name.generic.movement_speed", 0.7, 0, 1024));
    public static final Holder<Attribute> ATTACK_DAMAGE = register("generic.attack_damage", new RangedAttribute("attribute.name.generic.attack_damage", 2, 0, 2048));
    public static final Holder<Attribute> ATTACK_SPEED = register("generic.attack_speed", new RangedAttribute("attribute.name.generic.attack_speed", 4, 0, 1024));
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = register("generic.knockback_resistance", new RangedAttribute("attribute.name.generic.knockback_resistance", 0, 0, 1));
    public static final Holder<Attribute> ARMOR = register("generic.armor", new RangedAttribute("attribute.name.generic.armor", 0, 0, 30));

    public static void bootstrap() {
    }

    private static Holder<Attribute> register(String path, Attribute attribute) {
        return ((MappedRegistry<Attribute>) BuiltInRegistries.ATTRIBUTE).register(ResourceLocation.withDefaultNamespace(path), attribute);
    }
}
