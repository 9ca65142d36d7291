/* Stand-in for Tensura's GearHandler (host, not the real mod): gear that absorbs EP (TensuraDataComponents.GEAR_EP)
   up to a maximum and then evolves into another item. */
package io.github.manasmods.tensura.handler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public final class GearHandler {
    /** Evolving gear: item -> EP needed and the item it becomes. */
    public static final Map<Item, Evolution> EVOLUTIONS = new ConcurrentHashMap<>();

    private GearHandler() {
    }

    public static double getMaxEP(ItemStack stack) {
        Evolution evolution = stack.isEmpty() ? null : EVOLUTIONS.get(stack.getItem());
        return evolution == null ? 0 : evolution.maxEP();
    }

    @Nullable
    public static ResourceLocation getEvolution(ItemStack stack) {
        Evolution evolution = stack.isEmpty() ? null : EVOLUTIONS.get(stack.getItem());
        return evolution == null ? null : evolution.into();
    }

    public static double getEP(ItemStack stack) {
        Double ep = stack.get(TensuraDataComponents.GEAR_EP.get());
        return ep == null ? 0 : ep;
    }

    public static void setEP(ItemStack stack, double ep) {
        stack.set(TensuraDataComponents.GEAR_EP.get(), ep);
    }

    /** The old gear is used up by the evolution (its absorbed EP is cleared). */
    public static void initiateGearEvolution(Level level, ItemStack stack) {
        stack.remove(TensuraDataComponents.GEAR_EP.get());
    }

    public record Evolution(double maxEP, ResourceLocation into) {
    }
}
