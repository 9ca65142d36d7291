/* Stand-in for Tensura's TensuraMobDropItems (host, not the real mod): monster drops the add-on names. */
package io.github.manasmods.tensura.registry.item;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;

public final class TensuraMobDropItems {
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create("tensura", Registries.ITEM);
    public static final RegistrySupplier<Item> CHARYBDIS_CORE = ITEMS.register("charybdis_core", () -> new Item(new Item.Properties()));

    public static void init() {
        ITEMS.register();
    }
}
