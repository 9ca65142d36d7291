/*
 * Stores one race tier's base attributes, its starting magicule and aura ranges and its evolution
 * EP as public fields for the config system. It implements RaceConfig.Default, and each getter
 * returns its field unchanged. The kobold, wispfolk and mystic fox configs build their tiers
 * through the package-private constructor.
 */
package org.dorlanor.stextras.config.race;

import io.github.manasmods.manascore.config.api.Comment;
import io.github.manasmods.manascore.config.api.ManasSubConfig;
import io.github.manasmods.tensura.config.race.RaceConfig;

/**
 * One race tier: its base stats and the EP needed to evolve into it (0 or less means none).
 */
public class RaceEntry extends ManasSubConfig implements RaceConfig.Default {
    @Comment("Max health.")
    public double health;
    @Comment("Attack damage.")
    public double attackDamage;
    @Comment("Attack speed.")
    public double attackSpeed;
    @Comment("Movement speed.")
    public double movementSpeed;
    @Comment("Armor.")
    public double armor;
    @Comment("Knockback resistance.")
    public double knockbackResistance;
    @Comment("Lowest and highest starting max magicule.")
    public double minMagicule;
    /**
     * Nothing here checks that minMagicule stays at or below maxMagicule, or minAura below
     * maxAura; every tier defined in these configs keeps both in order, for example Kobold's
     * magicule of 100 to 300.
     */
    public double maxMagicule;
    @Comment("Lowest and highest starting max aura.")
    public double minAura;
    public double maxAura;
    @Comment("EP needed to evolve into this race. 0 means no requirement.")
    public double epRequirement;

    /**
     * The public constructor leaves every field at zero; only the package-private one below sets
     * values, and it copies its eleven arguments straight into the fields with no range checks.
     */
    public RaceEntry() {
    }

    RaceEntry(double health, double attackDamage, double attackSpeed, double movementSpeed, double armor,
              double knockbackResistance, double minMagicule, double maxMagicule, double minAura, double maxAura,
              double epRequirement) {
        this.health = health;
        this.attackDamage = attackDamage;
        this.attackSpeed = attackSpeed;
        this.movementSpeed = movementSpeed;
        this.armor = armor;
        this.knockbackResistance = knockbackResistance;
        this.minMagicule = minMagicule;
        this.maxMagicule = maxMagicule;
        this.minAura = minAura;
        this.maxAura = maxAura;
        this.epRequirement = epRequirement;
    }

    /**
     * Each getter reads its field directly, so a change to the public field shows on the next
     * call.
     */
    public double getHealth() {
        return health;
    }

    public double getAttackDamage() {
        return attackDamage;
    }

    public double getAttackSpeed() {
        return attackSpeed;
    }

    public double getMovementSpeed() {
        return movementSpeed;
    }

    public double getArmor() {
        return armor;
    }

    public double getKnockbackResistance() {
        return knockbackResistance;
    }

    public double getMinMagicule() {
        return minMagicule;
    }

    public double getMaxMagicule() {
        return maxMagicule;
    }

    public double getMinAura() {
        return minAura;
    }

    public double getMaxAura() {
        return maxAura;
    }

    public double getEpRequirement() {
        return epRequirement;
    }
}
