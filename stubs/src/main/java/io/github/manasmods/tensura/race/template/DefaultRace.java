/* Stand-in for Tensura's DefaultRace (host, not the real mod): a race whose stats come from a RaceConfig.Default
   entry: health, attack, speed, armor and knockback resistance become attribute modifiers, and max magicule/aura
   are rolled in the entry's ranges when the race is set. */
package io.github.manasmods.tensura.race.template;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.jetbrains.annotations.Nullable;

public abstract class DefaultRace extends TensuraRace {
    /** Target value per attribute; the modifier added is target minus the entity's base value. */
    private final List<Target> targets = new ArrayList<>();

    public DefaultRace(Difficulty difficulty) {
        super(difficulty);
    }

    @Nullable
    public abstract RaceConfig.Default getDefaultConfig();

    /** Reads the config entry once and records the race's attribute values (call once, from the constructor). */
    protected void applyDefaultAttributeModifiers() {
        RaceConfig.Default config = getDefaultConfig();
        if (config == null) return;
        targets.clear();
        targets.add(new Target(Attributes.MAX_HEALTH, "race_health", config.getHealth()));
        targets.add(new Target(Attributes.ATTACK_DAMAGE, "race_attack_damage", config.getAttackDamage()));
        targets.add(new Target(Attributes.ATTACK_SPEED, "race_attack_speed", config.getAttackSpeed()));
        targets.add(new Target(Attributes.MOVEMENT_SPEED, "race_movement_speed", config.getMovementSpeed()));
        targets.add(new Target(Attributes.ARMOR, "race_armor", config.getArmor()));
        targets.add(new Target(Attributes.KNOCKBACK_RESISTANCE, "race_knockback_resistance", config.getKnockbackResistance()));
    }

    /** Rolls max magicule and aura in the config ranges (never lowering them, so evolving keeps the EP) and fills both. */
    @Override
    public void onRaceSet(ManasRaceInstance instance, LivingEntity entity) {
        RaceConfig.Default config = getDefaultConfig();
        if (config != null) {
            IExistence existence = TensuraStorages.getExistenceFrom(entity);
            existence.setBaseMagicule(Math.max(existence.getBaseMagicule(), roll(config.getMinMagicule(), config.getMaxMagicule())));
            existence.setBaseAura(Math.max(existence.getBaseAura(), roll(config.getMinAura(), config.getMaxAura())));
        }
        super.onRaceSet(instance, entity);
        EnergyHelper.fillEnergy(entity);
    }

    private static double roll(double min, double max) {
        return max <= min ? min : ThreadLocalRandom.current().nextDouble(min, max);
    }

    void applyModifiers(LivingEntity entity) {
        for (Target target : targets) {
            AttributeInstance attribute = entity.getAttribute(target.attribute());
            if (attribute == null) continue;
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("tensura", target.name());
            attribute.removeModifier(id);
            attribute.addPermanentModifier(new AttributeModifier(id, target.value() - attribute.getBaseValue(), AttributeModifier.Operation.ADD_VALUE));
        }
    }

    public record Target(Holder<Attribute> attribute, String name, double value) {
    }
}
