package org.dorlanor.stextras.config.race;

import io.github.manasmods.manascore.config.api.Comment;
import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.manascore.config.api.ManasSubConfig;
import io.github.manasmods.manascore.config.api.SyncToClient;
import io.github.manasmods.tensura.config.race.RaceConfig;

import java.util.List;

/**
 * All wispfolk tiers share this file, with the wisp-mode phasing rules the client radar also reads.
 */
@SyncToClient
public class WispfolkConfig extends ManasConfig {
    public Entry Wispfolk = new Entry(16.0, 1.0, 4.0, 0.11, 0.0, 0.0, 300.0, 600.0, 50.0, 100.0, 0.0);
    public Entry GaleWisp = new Entry(20.0, 2.0, 4.2, 0.12, 0.0, 0.0, 1500.0, 3000.0, 200.0, 400.0, 20000.0);
    public Entry ZephyrWisp = new Entry(28.0, 3.0, 4.4, 0.13, 2.0, 0.0, 8000.0, 15000.0, 1000.0, 2000.0, 100000.0);
    public Entry DivineWisp = new Entry(44.0, 6.0, 4.6, 0.14, 4.0, 0.1, 30000.0, 60000.0, 5000.0, 10000.0, 400000.0);

    @Comment("Dimension ids where wisp mode cannot pass through blocks.")
    public List<String> blacklistedDimensions = List.of();

    @Comment("Full block ids that wisp mode cannot pass through.")
    public List<String> blacklistedBlocks = List.of("minecraft:bedrock", "minecraft:barrier");

    @Comment("If true and Open Parties and Claims is loaded, wisp mode cannot pass through blocks in claims the player may not use.")
    public boolean opacSupport = true;

    @Override
    public String getFileName() {
        return "stextras/race/wispfolk_config";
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
