/* Stand-in for Tensura's menu type registry (host, not the real mod): the Tensura menus. */
package io.github.manasmods.tensura.registry.menu;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.tensura.menu.MiningStationMenu;
import io.github.manasmods.tensura.menu.ReincarnationMenu;
import io.github.manasmods.tensura.menu.SmithingBenchMenu;
import io.github.manasmods.tensura.menu.SpellbindingMenu;
import io.github.manasmods.tensura.menu.WoodcutterMenu;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;

public final class TensuraMenuTypes {
    private static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create("tensura", Registries.MENU);
    public static final RegistrySupplier<MenuType<SmithingBenchMenu>> SMITHING_BENCH = MENUS.register("smithing_bench", () -> new MenuType<>(SmithingBenchMenu::new));
    public static final RegistrySupplier<MenuType<MiningStationMenu>> MINING_STATION = MENUS.register("mining_station", () -> new MenuType<>(MiningStationMenu::new));
    public static final RegistrySupplier<MenuType<WoodcutterMenu>> WOODCUTTER = MENUS.register("woodcutter", () -> new MenuType<>(WoodcutterMenu::new));
    public static final RegistrySupplier<MenuType<SpellbindingMenu>> SPELLBINDING = MENUS.register("spellbinding", () -> new MenuType<>(SpellbindingMenu::new));
    public static final RegistrySupplier<MenuType<ReincarnationMenu>> REINCARNATION = MENUS.register("reincarnation", () -> new MenuType<>(ReincarnationMenu::new));

    public static void init() {
        MENUS.register();
    }
}
