/*
 * Registers thirteen races, in kobold, mystic fox and wispfolk groups, directly into the shared
 * race registry in the "stextras" namespace. Each static field calls the helper while the class
 * initializes, so the entries exist once anything touches the class. Unlike the other registry
 * classes here, this one creates no DeferredRegister and calls no register() of its own. Entries
 * go in in field order.
 */
package org.dorlanor.stextras.registary.race;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.impl.RaceRegistry;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

import org.dorlanor.stextras.race.kobold.DivineKoboldRace;
import org.dorlanor.stextras.race.kobold.KoboldChieftainRace;
import org.dorlanor.stextras.race.kobold.KoboldRace;
import org.dorlanor.stextras.race.kobold.KoboldTraderRace;
import org.dorlanor.stextras.race.kobold.KoboldWarriorRace;
import org.dorlanor.stextras.race.mystic_fox.DivineFoxRace;
import org.dorlanor.stextras.race.mystic_fox.MysticFoxRace;
import org.dorlanor.stextras.race.mystic_fox.NinetailRace;
import org.dorlanor.stextras.race.mystic_fox.SoulBeastRace;
import org.dorlanor.stextras.race.wispfolk.DivineWispRace;
import org.dorlanor.stextras.race.wispfolk.GaleWispRace;
import org.dorlanor.stextras.race.wispfolk.WispfolkRace;
import org.dorlanor.stextras.race.wispfolk.ZephyrWispRace;

public class STExtrasRaces {

    /**
     * Each string is the path of the race id, for example kobold_chieftain becomes
     * stextras:kobold_chieftain. The constructor reference is only stored as a supplier, not
     * called here.
     */
    public static final RegistrySupplier<ManasRace> KOBOLD           = register("kobold",            KoboldRace::new);
    public static final RegistrySupplier<ManasRace> KOBOLD_TRADER    = register("kobold_trader",     KoboldTraderRace::new);
    public static final RegistrySupplier<ManasRace> KOBOLD_WARRIOR   = register("kobold_warrior",    KoboldWarriorRace::new);
    public static final RegistrySupplier<ManasRace> KOBOLD_CHIEFTAIN = register("kobold_chieftain",  KoboldChieftainRace::new);
    public static final RegistrySupplier<ManasRace> DIVINE_KOBOLD    = register("divine_kobold",     DivineKoboldRace::new);

    public static final RegistrySupplier<ManasRace> MYSTIC_FOX       = register("mystic_fox",        MysticFoxRace::new);
    public static final RegistrySupplier<ManasRace> SOUL_BEAST       = register("soul_beast",        SoulBeastRace::new);
    public static final RegistrySupplier<ManasRace> NINETAIL         = register("ninetail",          NinetailRace::new);
    public static final RegistrySupplier<ManasRace> DIVINE_FOX       = register("divine_fox",        DivineFoxRace::new);

    public static final RegistrySupplier<ManasRace> WISPFOLK         = register("wispfolk",          WispfolkRace::new);
    public static final RegistrySupplier<ManasRace> GALE_WISP        = register("gale_wisp",         GaleWispRace::new);
    public static final RegistrySupplier<ManasRace> ZEPHYR_WISP      = register("zephyr_wisp",       ZephyrWispRace::new);
    public static final RegistrySupplier<ManasRace> DIVINE_WISP      = register("divine_wisp",       DivineWispRace::new);


    /**
     * The method is generic so any race subtype's constructor reference fits. With the fields'
     * declared type, E is inferred as ManasRace, and the returned supplier comes straight from
     * RaceRegistry.RACES.
     */
    private static <E extends ManasRace> RegistrySupplier<E> register(String name, Supplier<E> supplier) {
        return RaceRegistry.RACES.register(ResourceLocation.fromNamespaceAndPath("stextras", name), supplier);
    }

    public static void init() {
        // Calling this loads the class, which registers the races above
    }
}
