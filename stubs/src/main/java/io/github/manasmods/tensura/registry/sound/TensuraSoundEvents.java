/* Stand-in for Tensura's TensuraSoundEvents (host, not the real mod): the Tensura sounds the add-on plays. */
package io.github.manasmods.tensura.registry.sound;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public final class TensuraSoundEvents {
    private static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create("tensura", Registries.SOUND_EVENT);
    public static final RegistrySupplier<SoundEvent> GENERIC_CAST = SOUNDS.register("generic_cast",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("tensura", "generic_cast")));

    public static void init() {
        SOUNDS.register();
    }
}
