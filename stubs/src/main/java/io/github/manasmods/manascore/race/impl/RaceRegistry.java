/* Small replacement for ManasCore's RaceRegistry (library): the registrar races register into. */
package io.github.manasmods.manascore.race.impl;

import dev.architectury.registry.registries.Registrar;
import io.github.manasmods.manascore.ManasCore;
import io.github.manasmods.manascore.race.api.ManasRace;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class RaceRegistry {
    public static final ResourceKey<Registry<ManasRace>> KEY =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("manascore", "races"));
    public static final Registrar<ManasRace> RACES = new Registrar<>(KEY);

    static {
        ManasCore.init();
    }
}
