/*
 * Adds a chance to get the Rimuru katana item from one specific entity loot table by changing that
 * table as it loads.
 */
package org.dorlanor.stextras.registary;

import dev.architectury.event.events.common.LootEvent;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;

import org.dorlanor.stextras.registary.item.STExtrasItems;

public final class STExtrasLootTables {
    private static final ResourceLocation RIMURU_OGRE_FIGHT_LOOT_TABLE =
            ResourceLocation.fromNamespaceAndPath("tensura_neb", "entities/rimuru_ogre_fight");

    private STExtrasLootTables() {
    }

    public static void init() {
        LootEvent.MODIFY_LOOT_TABLE.register((key, context, builtin) -> {
            // Only the built-in table with this exact id is changed; other tables, and versions
            // replaced by data packs, pass through untouched.
            if (!builtin || !RIMURU_OGRE_FIGHT_LOOT_TABLE.equals(key.location())) {
                return;
            }

            // A separate pool with one roll and one entry behind a 0.15 random chance. Each roll
            // of the table drops the katana about 15 times in 100, on top of its existing drops.
            context.addPool(
                    LootPool.lootPool()
                            .setRolls(ConstantValue.exactly(1))
                            .add(LootItem.lootTableItem(STExtrasItems.RIMURU_KATANA.get())
                                    .when(LootItemRandomChanceCondition.randomChance(0.15F)))
            );
        });
    }
}
