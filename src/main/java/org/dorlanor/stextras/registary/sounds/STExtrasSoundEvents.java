/*
 * Registers two skill lock sounds, each as a variable-range event whose location repeats its
 * registry id.
 */
package org.dorlanor.stextras.registary.sounds;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class STExtrasSoundEvents {

    private static RegistrySupplier<SoundEvent> register(String id) {
        // The same id serves as both registry path and event location, so effect.skilllock.lock
        // becomes stextras:effect.skilllock.lock.
        return SOUND_EVENTS.register(id, () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("stextras", id)));
    }

    public static void init() {
        SOUND_EVENTS.register();
    }

    /**
     * Declared above the sound fields because their initializers call register, which needs this
     * already set.
     */
    private static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create("stextras", Registries.SOUND_EVENT);

    //Skill lock sounds
    public static final RegistrySupplier<SoundEvent> SKILLLOCK_LOCK = register("effect.skilllock.lock");
    public static final RegistrySupplier<SoundEvent> SKILLLOCK_UNLOCK = register("effect.skilllock.unlock");
}
