/* Stand-in for Tensura's SimpleLongSwordItem (host, not the real mod): a long sword of a tool tier. */
package io.github.manasmods.tensura.item.weapon;

import io.github.manasmods.tensura.item.TensuraToolTiers;
import net.minecraft.world.item.Item;

public class SimpleLongSwordItem extends Item {
    private final TensuraToolTiers tier;

    public SimpleLongSwordItem(TensuraToolTiers tier, Item.Properties properties) {
        super(properties.durability(tier.getUses()));
        this.tier = tier;
    }
}
