/* Stand-in for Tensura's EnergyHelper (host, not the real mod): reading and draining an entity's magicule and aura. */
package io.github.manasmods.tensura.util;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import org.jetbrains.annotations.Nullable;

public final class EnergyHelper {
    public static double getMaxMagicule(LivingEntity entity) {
        return attribute(entity, TensuraAttributes.MAX_MAGICULE);
    }

    public static double getMaxAura(LivingEntity entity) {
        return attribute(entity, TensuraAttributes.MAX_AURA);
    }

    /** Max existence points: max magicule plus max aura. */
    public static double getMaxEP(LivingEntity entity) {
        return getMaxMagicule(entity) + getMaxAura(entity);
    }

    private static double attribute(LivingEntity entity, Holder<Attribute> attribute) {
        AttributeInstance instance = entity.getAttribute(attribute);
        return instance == null ? 0 : instance.getValue();
    }

    /**
     * True when the entity cannot pay the magicule cost (or has none left when the cost is 0). Instances tagged
     * NoMagiculeCost never run out.
     */
    public static boolean isOutOfEnergy(LivingEntity entity, @Nullable ManasSkillInstance instance, double cost) {
        if (instance != null && instance.getTag() != null && instance.getTag().getBoolean("NoMagiculeCost")) return false;
        double magicule = TensuraStorages.getExistenceFrom(entity).getMagicule();
        return magicule <= 0 || magicule < cost;
    }

    /**
     * Takes the amount (a percentage of the max when percentage is set) from the target's magicule, aura or both
     * (half each), then gives what was taken to the drainer as the gain type says. Returns the amount taken.
     */
    public static double drainEnergy(LivingEntity target, @Nullable LivingEntity drainer, double amount, boolean percentage,
                                     DrainType type, GainType gain) {
        IExistence existence = TensuraStorages.getExistenceFrom(target);
        double taken = 0;
        if (type != DrainType.AURA) {
            double want = percentage ? getMaxMagicule(target) * amount / 100 : amount;
            if (type == DrainType.BOTH) want /= 2;
            double got = Math.min(want, existence.getMagicule());
            existence.setMagicule(existence.getMagicule() - got);
            taken += got;
        }
        if (type != DrainType.MAGICULE) {
            double want = percentage ? getMaxAura(target) * amount / 100 : amount;
            if (type == DrainType.BOTH) want /= 2;
            double got = Math.min(want, existence.getAura());
            existence.setAura(existence.getAura() - got);
            taken += got;
        }
        if (drainer != null && gain != GainType.NONE) {
            IExistence gainer = TensuraStorages.getExistenceFrom(drainer);
            if (gain == GainType.MAGICULE || gain == GainType.BOTH) {
                double add = gain == GainType.BOTH ? taken / 2 : taken;
                gainer.setMagicule(Math.min(getMaxMagicule(drainer), gainer.getMagicule() + add));
            }
            if (gain == GainType.AURA || gain == GainType.BOTH) {
                double add = gain == GainType.BOTH ? taken / 2 : taken;
                gainer.setAura(Math.min(getMaxAura(drainer), gainer.getAura() + add));
            }
        }
        return taken;
    }

    /** Fills magicule and aura up to their maxima. */
    public static void fillEnergy(LivingEntity entity) {
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        existence.setMagicule(getMaxMagicule(entity));
        existence.setAura(getMaxAura(entity));
    }

    public enum DrainType {
        MAGICULE, AURA, BOTH
    }

    public enum GainType {
        NONE, MAGICULE, AURA, BOTH
    }
}
