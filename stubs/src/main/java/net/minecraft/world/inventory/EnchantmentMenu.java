/* Stand-in for Minecraft's EnchantmentMenu (host, not the real game): slot 0 the item, slot 1 the lapis, then the
   inventory. No enchanting seed or tables here: the host sets each button's offer; clicking a button the player can
   afford applies it (a book becomes an enchanted book) and costs the button's number of levels. */
package net.minecraft.world.inventory;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public class EnchantmentMenu extends AbstractContainerMenu {
    private final SimpleContainer enchantSlots = new SimpleContainer(2);
    public final int[] costs = new int[3];
    @SuppressWarnings("unchecked")
    private final Holder<Enchantment>[] offers = new Holder[3];
    private final int[] levels = new int[3];

    public EnchantmentMenu(int containerId, Inventory inventory) {
        super(null, containerId);
        addSlot(new Slot(enchantSlots, 0, 15, 47));
        addSlot(new Slot(enchantSlots, 1, 35, 47));
        addPlayerInventorySlots(inventory, 8, 84);
    }

    /** Host side: the offer shown on button id (level cost, enchantment and its level). */
    public void setOffer(int id, int cost, Holder<Enchantment> enchantment, int level) {
        costs[id] = cost;
        offers[id] = enchantment;
        levels[id] = level;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id < 0 || id >= costs.length) return false;
        ItemStack item = enchantSlots.getItem(0);
        boolean creative = player.getAbilities().instabuild;
        if (costs[id] <= 0 || item.isEmpty() || player.experienceLevel < costs[id] && !creative) return false;
        DataComponentType<ItemEnchantments> type = DataComponents.ENCHANTMENTS;
        if (item.is(Items.BOOK)) {
            item = new ItemStack(Items.ENCHANTED_BOOK);
            type = DataComponents.STORED_ENCHANTMENTS;
        }
        ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(item.getOrDefault(type, ItemEnchantments.EMPTY));
        enchantments.set(offers[id], levels[id]);
        item.set(type, enchantments.toImmutable());
        enchantSlots.setItem(0, item);
        // Takes id + 1 levels as Minecraft does, but uses no lapis from slot 1, which Minecraft
        // also consumes.
        if (!creative) player.experienceLevel -= id + 1;
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-click moves nothing here, unlike Minecraft.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
