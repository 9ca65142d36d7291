package org.dorlanor.stextras.config.race;

import io.github.manasmods.manascore.config.api.Comment;
import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.manascore.config.api.ManasSubConfig;
import io.github.manasmods.manascore.config.api.SyncToClient;
import io.github.manasmods.tensura.config.race.RaceConfig;

/**
 * All mystic fox tiers share this file; each field is one tier, read by its race class.
 */
@SyncToClient
public class MysticFoxConfig extends ManasConfig {
    public Entry MysticFox = new Entry(18.0, 1.0, 4.0, 0.11, 0.0, 0.0, 200.0, 400.0, 100.0, 200.0, 0.0, 0);
    public Entry SoulBeast = new Entry(24.0, 2.0, 4.2, 0.115, 2.0, 0.0, 1000.0, 2000.0, 500.0, 1000.0, 20000.0, 0);
    public Entry Ninetail = new Entry(36.0, 4.0, 4.4, 0.12, 4.0, 0.1, 8000.0, 15000.0, 3000.0, 6000.0, 100000.0, 1);
    public Entry DivineFox = new Entry(54.0, 7.0, 4.6, 0.13, 8.0, 0.2, 30000.0, 60000.0, 10000.0, 20000.0, 400000.0, 2);


    @Override
    public String getFileName() {
        return "stextras/race/mystic_fox_config";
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
        @Comment("Configured bosses that must be killed to evolve into this race. 0 means no requirement.")
        public int bossRequirement;

        public Entry() {
        }

        Entry(double health, double attackDamage, double attackSpeed, double movementSpeed, double armor,
              double knockbackResistance, double minMagicule, double maxMagicule, double minAura, double maxAura,
              double epRequirement, int bossRequirement) {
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
            this.bossRequirement = bossRequirement;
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

        public int getBossRequirement() {
            return bossRequirement;
        }
    }
}
