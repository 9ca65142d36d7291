/*
 * Registers one fire-resistant, epic-rarity long sword built on a Tensura tool tier. The sword is
 * listed in Tensura's gear creative tab, not in a tab of this mod's own.
 */
package org.dorlanor.stextras.registary.item;

import dev.architectury.registry.CreativeTabRegistry;
import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.tensura.item.TensuraToolTiers;
import io.github.manasmods.tensura.item.weapon.SimpleLongSwordItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public final class STExtrasItems {

    private STExtrasItems() {
    }

    public static void init() {
        ITEMS.register();
        // This runs after the item register has been handed to the platform. The tab is referenced
        // only by the key built below, so no tab object is needed here.
        CreativeTabRegistry.append(TENSURA_GEARS_TAB, RIMURU_KATANA);

    }

    /**
     * Declared above RIMURU_KATANA because that field's initializer calls register on it while the
     * class loads.
     */
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create("stextras", Registries.ITEM);

    /**
     * Key for the tensura:03-gears tab, built from the other mod's namespace and path.
     */
    private static final ResourceKey<CreativeModeTab> TENSURA_GEARS_TAB =
            ResourceKey.create(Registries.CREATIVE_MODE_TAB, ResourceLocation.fromNamespaceAndPath("tensura", "03-gears"));


    public static final RegistrySupplier<Item> RIMURU_KATANA = ITEMS.register("rimuru_katana", () ->
            new SimpleLongSwordItem(TensuraToolTiers.PURE_MAGISTEEL, new Item.Properties().fireResistant().rarity(Rarity.EPIC))
    );

}
