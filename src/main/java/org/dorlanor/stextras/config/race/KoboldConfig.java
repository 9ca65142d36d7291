package org.dorlanor.stextras.config.race;

import io.github.manasmods.manascore.config.api.Comment;
import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.manascore.config.api.ManasSubConfig;
import io.github.manasmods.manascore.config.api.SyncToClient;
import io.github.manasmods.tensura.config.race.RaceConfig;

/**
 * All kobold tiers share this file; each field is one tier, read by its race class.
 */
@SyncToClient
public class KoboldConfig extends ManasConfig {
    public Entry Kobold = new Entry(20.0, 1.0, 4.0, 0.1, 0.0, 0.0, 100.0, 300.0, 100.0, 300.0, 0.0);
    public Entry KoboldTrader = new Entry(24.0, 2.0, 4.0, 0.1, 2.0, 0.0, 500.0, 1000.0, 500.0, 1000.0, 10000.0);
    public Entry KoboldWarrior = new Entry(30.0, 3.0, 4.2, 0.105, 4.0, 0.1, 1000.0, 2000.0, 1000.0, 2000.0, 40000.0);
    public Entry KoboldChieftain = new Entry(40.0, 5.0, 4.2, 0.11, 6.0, 0.2, 5000.0, 10000.0, 5000.0, 10000.0, 100000.0);
    public Entry DivineKobold = new Entry(60.0, 8.0, 4.5, 0.12, 10.0, 0.4, 20000.0, 50000.0, 20000.0, 50000.0, 400000.0);


    @Override
    public String getFileName() {
        return "stextras/race/kobold_config";
    }

    /**
     * One race tier: its base stats and the EP needed to evolve into it (0 or less means none).
     */
    public static class Entry extends ManasSubConfig implements RaceConfig.Default {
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
        public double maxMagicule;
        @Comment("Lowest and highest starting max aura.")
        public double minAura;
        public double maxAura;
        @Comment("EP needed to evolve into this race. 0 means no requirement.")
        public double epRequirement;

        public Entry() {
        }

        Entry(double health, double attackDamage, double attackSpeed, double movementSpeed, double armor,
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
}
