/* Stand-in for Minecraft's MobEffects (host, not the real game): the vanilla effects the mod names, registered in BuiltInRegistries.MOB_EFFECT. */
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class MobEffects {
    /**
     * These are plain effects with no attribute modifiers, so speed changes no movement speed
     * here, unlike Minecraft.
     */
    public static final Holder<MobEffect> MOVEMENT_SPEED = register("speed", MobEffectCategory.BENEFICIAL, 0x33EBFF);
    public static final Holder<MobEffect> DIG_SPEED = register("haste", MobEffectCategory.BENEFICIAL, 0xD9C043);
    public static final Holder<MobEffect> NIGHT_VISION = register("night_vision", MobEffectCategory.BENEFICIAL, 0xC2FF66);

    public static void bootstrap() {
    }

    private static Holder<MobEffect> register(String path, MobEffectCategory category, int color) {
        return ((MappedRegistry<MobEffect>) BuiltInRegistries.MOB_EFFECT).register(ResourceLocation.withDefaultNamespace(path), new MobEffect(category, color));
    }
}
