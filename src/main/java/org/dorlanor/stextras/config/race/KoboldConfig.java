/*
 * Defines the five kobold tiers as RaceEntry values in one synced file, from the base Kobold with
 * no EP requirement up to DivineKobold at 400000 EP.
 */
package org.dorlanor.stextras.config.race;

import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.manascore.config.api.SyncToClient;

/**
 * All kobold tiers share this file; each field is one tier, read by its race class.
 */
@SyncToClient
public class KoboldConfig extends ManasConfig {
    /**
     * Arguments follow the RaceEntry constructor order: health, attack damage, attack speed,
     * movement speed, armor, knockback resistance, min and max magicule, min and max aura, then EP
     * requirement.
     */
    public RaceEntry Kobold = new RaceEntry(20.0, 1.0, 4.0, 0.1, 0.0, 0.0, 100.0, 300.0, 100.0, 300.0, 0.0);
    public RaceEntry KoboldTrader = new RaceEntry(24.0, 2.0, 4.0, 0.1, 2.0, 0.0, 500.0, 1000.0, 500.0, 1000.0, 10000.0);
    public RaceEntry KoboldWarrior = new RaceEntry(30.0, 3.0, 4.2, 0.105, 4.0, 0.1, 1000.0, 2000.0, 1000.0, 2000.0, 40000.0);
    public RaceEntry KoboldChieftain = new RaceEntry(40.0, 5.0, 4.2, 0.11, 6.0, 0.2, 5000.0, 10000.0, 5000.0, 10000.0, 100000.0);
    public RaceEntry DivineKobold = new RaceEntry(60.0, 8.0, 4.5, 0.12, 10.0, 0.4, 20000.0, 50000.0, 20000.0, 50000.0, 400000.0);

    @Override
    public String getFileName() {
        return "stextras/race/kobold_config";
    }
}
