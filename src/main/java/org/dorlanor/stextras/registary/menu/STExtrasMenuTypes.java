/*
 * Registers a single menu type for ImitatorMenu in the "stextras" namespace; init() must run for
 * the register to reach the platform.
 */
package org.dorlanor.stextras.registary.menu;

import dev.architectury.registry.menu.MenuRegistry;
import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;

import org.dorlanor.stextras.menu.ImitatorMenu;

public class STExtrasMenuTypes {

    public static void init() {
        MENUS.register();
    }

    private static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create("stextras", Registries.MENU);

    /**
     * ofExtended builds a menu type whose factory also receives the extra data buffer sent when
     * the server opens the menu, so ImitatorMenu::new must accept that buffer.
     */
    public static final RegistrySupplier<MenuType<ImitatorMenu>> IMITATOR_SKILL = MENUS.register(
            "imitator_menu", () -> MenuRegistry.ofExtended(ImitatorMenu::new)
    );

}
