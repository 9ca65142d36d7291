/* Stand-in for Tensura's TensuraMaterialItems (host, not the real mod): tomes a spellbinding table binds skills to. */
package io.github.manasmods.tensura.registry.item;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;

public final class TensuraMaterialItems {
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create("tensura", Registries.ITEM);
    public static final RegistrySupplier<Item> UNBOUND_TOME = ITEMS.register("unbound_tome", () -> new Item(new Item.Properties()));
    /** What an unbound tome becomes once a skill is bound to it (skill in TensuraDataComponents.SKILL). */
    public static final RegistrySupplier<Item> SPELL_TOME = ITEMS.register("spell_tome", () -> new Item(new Item.Properties().stacksTo(1)));

    private TensuraMaterialItems() {
    }

    public static void init() {
        ITEMS.register();
    }
}
