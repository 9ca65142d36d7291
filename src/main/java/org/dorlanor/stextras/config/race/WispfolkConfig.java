/*
 * Holds the four wispfolk tiers plus the rules that limit where wisp mode may pass through blocks:
 * blocked dimensions, blocked block ids and an optional claim check.
 */
package org.dorlanor.stextras.config.race;

import io.github.manasmods.manascore.config.api.Comment;
import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.manascore.config.api.SyncToClient;

import java.util.List;

/**
 * All wispfolk tiers share this file, with the wisp-mode phasing rules the client radar also reads.
 */
@SyncToClient
public class WispfolkConfig extends ManasConfig {
    /**
     * Arguments follow RaceEntry's constructor order; the EP requirement rises from none for
     * Wispfolk to 400000 for DivineWisp.
     */
    public RaceEntry Wispfolk = new RaceEntry(16.0, 1.0, 4.0, 0.11, 0.0, 0.0, 300.0, 600.0, 50.0, 100.0, 0.0);
    public RaceEntry GaleWisp = new RaceEntry(20.0, 2.0, 4.2, 0.12, 0.0, 0.0, 1500.0, 3000.0, 200.0, 400.0, 20000.0);
    public RaceEntry ZephyrWisp = new RaceEntry(28.0, 3.0, 4.4, 0.13, 2.0, 0.0, 8000.0, 15000.0, 1000.0, 2000.0, 100000.0);
    public RaceEntry DivineWisp = new RaceEntry(44.0, 6.0, 4.6, 0.14, 4.0, 0.1, 30000.0, 60000.0, 5000.0, 10000.0, 400000.0);

    /**
     * The list starts empty, so no dimension blocks wisp mode unless entries are added.
     */
    @Comment("Dimension ids where wisp mode cannot pass through blocks.")
    public List<String> blacklistedDimensions = List.of();

    /**
     * By default only bedrock and barrier block wisp mode; entries need the namespace, as the
     * defaults show.
     */
    @Comment("Full block ids that wisp mode cannot pass through.")
    public List<String> blacklistedBlocks = List.of("minecraft:bedrock", "minecraft:barrier");

    @Comment("If true and Open Parties and Claims is loaded, wisp mode cannot pass through blocks in claims the player may not use.")
    public boolean opacSupport = true;

    @Override
    public String getFileName() {
        return "stextras/race/wispfolk_config";
    }
}
