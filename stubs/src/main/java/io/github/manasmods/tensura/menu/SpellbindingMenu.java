/* Stand-in for Tensura's SpellbindingMenu (host, not the real mod): binds learned skills to the item in the table:
   an unbound tome becomes a spell tome of one skill; an item carrying a skill list gets the skill added. */
package io.github.manasmods.tensura.menu;

import java.util.ArrayList;
import java.util.List;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.item.TensuraMaterialItems;
import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;
import io.github.manasmods.tensura.registry.menu.TensuraMenuTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class SpellbindingMenu extends TensuraMenu {
    /** Skills one item can hold. */
    public static final int MAX_SKILLS = 9;
    private final Container table;

    public SpellbindingMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new SimpleContainer(1));
    }

    public SpellbindingMenu(int containerId, Inventory inventory, Container table) {
        super(TensuraMenuTypes.SPELLBINDING.get(), containerId, inventory);
        this.table = table;
        addSlot(new Slot(table, 0, 80, 20));
    }

    /** The table's contents; slot 0 holds the item being bound. */
    public Container getBlockEntity() {
        return table;
    }

    /** Binds (adding) or unbinds the skill; binding needs the skill learned. True if the item changed. */
    public boolean bind(Player player, ResourceLocation skill, boolean adding) {
        ItemStack stack = table.getItem(0);
        if (stack.isEmpty()) return false;
        if (adding && SkillAPI.getSkillsFrom(player).getSkill(skill).isEmpty()) return false;
        if (adding && stack.is(TensuraMaterialItems.UNBOUND_TOME.get())) {
            ItemStack tome = new ItemStack(TensuraMaterialItems.SPELL_TOME.get());
            tome.set(TensuraDataComponents.SKILL.get(), skill);
            stack.shrink(1);
            if (stack.isEmpty()) table.setItem(0, tome);
            else if (!player.getInventory().add(tome)) return false;
            return true;
        }
        if (!adding && stack.is(TensuraMaterialItems.SPELL_TOME.get()) && skill.equals(stack.get(TensuraDataComponents.SKILL.get()))) {
            table.setItem(0, new ItemStack(TensuraMaterialItems.UNBOUND_TOME.get(), stack.getCount()));
            return true;
        }
        List<ResourceLocation> bound = stack.get(TensuraDataComponents.SKILL_LIST.get());
        if (bound == null) return false;
        List<ResourceLocation> list = new ArrayList<>(bound);
        boolean changed = adding ? !list.contains(skill) && list.size() < MAX_SKILLS && list.add(skill) : list.remove(skill);
        if (changed) stack.set(TensuraDataComponents.SKILL_LIST.get(), List.copyOf(list));
        return changed;
    }

    @Override
    protected int containerSlots() {
        return 1;
    }
}
