/* Stand-in for Minecraft's Enchantment (host, not the real game): a data-driven enchantment with a name and max level. */
package net.minecraft.world.item.enchantment;

import net.minecraft.network.chat.Component;

public record Enchantment(Component description, int maxLevel) {
}
