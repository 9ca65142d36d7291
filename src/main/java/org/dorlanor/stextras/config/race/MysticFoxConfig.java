/*
 * Defines the four mystic fox tiers in one synced file, using BossEntry so each tier carries a
 * boss-kill count next to the RaceEntry stats. The first two tiers need no boss kills; Ninetail
 * needs one and DivineFox two, on top of their EP requirements.
 */
package org.dorlanor.stextras.config.race;

import io.github.manasmods.manascore.config.api.Comment;
import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.manascore.config.api.SyncToClient;

/**
 * All mystic fox tiers share this file; each field is one tier, read by its race class.
 */
@SyncToClient
public class MysticFoxConfig extends ManasConfig {
    /**
     * The twelfth argument is the boss requirement; the first eleven follow RaceEntry's
     * constructor order.
     */
    public BossEntry MysticFox = new BossEntry(18.0, 1.0, 4.0, 0.11, 0.0, 0.0, 200.0, 400.0, 100.0, 200.0, 0.0, 0);
    public BossEntry SoulBeast = new BossEntry(24.0, 2.0, 4.2, 0.115, 2.0, 0.0, 1000.0, 2000.0, 500.0, 1000.0, 20000.0, 0);
    public BossEntry Ninetail = new BossEntry(36.0, 4.0, 4.4, 0.12, 4.0, 0.1, 8000.0, 15000.0, 3000.0, 6000.0, 100000.0, 1);
    public BossEntry DivineFox = new BossEntry(54.0, 7.0, 4.6, 0.13, 8.0, 0.2, 30000.0, 60000.0, 10000.0, 20000.0, 400000.0, 2);

    @Override
    public String getFileName() {
        return "stextras/race/mystic_fox_config";
    }

    /**
     * A tier whose evolution may also need configured boss kills (0 or less means none).
     */
    public static class BossEntry extends RaceEntry {
        @Comment("Configured bosses that must be killed to evolve into this race. 0 means no requirement.")
        public int bossRequirement;

        /**
         * Leaves every stat and bossRequirement at zero; the config fields above use the
         * package-private constructor below instead.
         */
        public BossEntry() {
        }

        /**
         * Package-private, so only configs in this package build tiers with explicit values.
         */
        BossEntry(double health, double attackDamage, double attackSpeed, double movementSpeed, double armor,
                  double knockbackResistance, double minMagicule, double maxMagicule, double minAura, double maxAura,
                  double epRequirement, int bossRequirement) {
            super(health, attackDamage, attackSpeed, movementSpeed, armor, knockbackResistance, minMagicule, maxMagicule,
                    minAura, maxAura, epRequirement);
            this.bossRequirement = bossRequirement;
        }

        public int getBossRequirement() {
            return bossRequirement;
        }
    }
}
