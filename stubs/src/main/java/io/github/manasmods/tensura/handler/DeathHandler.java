/* Stand-in for Tensura's DeathHandler (host, not the real mod): on a living death the owner bond is cut, the
   killer takes a share of the victim's EP (magicule and aura) and its worn gear absorbs EP, evolving when full. */
package io.github.manasmods.tensura.handler;

import dev.architectury.event.EventResult;
import dev.architectury.event.events.common.EntityEvent;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class DeathHandler {
    /** Share of the victim's EP the killer gains. */
    public static final double EP_GAIN = 0.1;
    /** Share of the victim's EP the killer's gear absorbs. */
    public static final double GEAR_EP_GAIN = 0.05;

    private DeathHandler() {
    }

    public static void init() {
        EntityEvent.LIVING_DEATH.register((entity, source) -> {
            IExistence existence = TensuraStorages.getExistenceFrom(entity);
            double ep = existence.getEP();
            if (existence.getPermanentOwner() != null) existence.setPermanentOwner(null);
            if (source.getEntity() instanceof LivingEntity killer && killer != entity && ep > 0) {
                IExistence gainer = TensuraStorages.getExistenceFrom(killer);
                gainer.setMagicule(Math.min(EnergyHelper.getMaxMagicule(killer), gainer.getMagicule() + existence.getMagicule() * EP_GAIN));
                gainer.setAura(Math.min(EnergyHelper.getMaxAura(killer), gainer.getAura() + existence.getAura() * EP_GAIN));
                for (EquipmentSlot slot : EquipmentSlot.values()) gearGetEP(killer, slot, ep * GEAR_EP_GAIN);
            }
            return EventResult.pass();
        });
    }

    /** The gear in the slot absorbs EP; once full it evolves into its GearHandler evolution. */
    public static void gearGetEP(LivingEntity entity, EquipmentSlot slot, double totalEP) {
        ItemStack stack = entity.getItemBySlot(slot);
        double maxEP = GearHandler.getMaxEP(stack);
        if (stack.isEmpty() || maxEP <= 0) return;
        double currentEP = GearHandler.getEP(stack);
        double newEP = Math.min(maxEP, currentEP + totalEP);
        GearHandler.setEP(stack, newEP);
        ResourceLocation location = GearHandler.getEvolution(stack);
        if (newEP < maxEP || location == null) return;
        ItemStack evolution = new ItemStack(BuiltInRegistries.ITEM.get(location), stack.getCount());
        GearHandler.initiateGearEvolution(entity.level(), stack);
        entity.setItemSlot(slot, evolution);
    }
}
