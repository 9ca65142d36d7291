/* Stand-in for Tensura's TensuraMobEffects (host, not the real mod): turns a registered effect into its registry holder. */
package io.github.manasmods.tensura.registry.effect;

import dev.architectury.registry.registries.RegistrySupplier;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffect;

public final class TensuraMobEffects {
    /** The registry's holder for the effect (the one effect instances keep). */
    public static Holder<MobEffect> getReference(RegistrySupplier<MobEffect> effect) {
        return BuiltInRegistries.MOB_EFFECT.getHolder(effect.getId()).<Holder<MobEffect>>map(h -> h)
                .orElseThrow(() -> new IllegalStateException("Effect not registered: " + effect.getId()));
    }
}
