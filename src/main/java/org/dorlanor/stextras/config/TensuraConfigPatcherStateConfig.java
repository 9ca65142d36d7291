/*
 * Persists, for each patched Tensura list, the ids STExtras has injected and the ids a server
 * owner removed by hand, under an internal file name. TensuraConfigPatcher reads and rewrites
 * these two lists on every server start.
 */
package org.dorlanor.stextras.config;

import io.github.manasmods.manascore.config.api.Comment;
import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.manascore.config.api.ManasSubConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Persists which STExtras-managed entries have already been injected into Tensura configs.
 */
public class TensuraConfigPatcherStateConfig extends ManasConfig {

    /**
     * There is one EntryState per list that TensuraConfigPatcher merges; the patcher replaces any
     * entry that loads as null.
     */
    public EntryState startingRaces = new EntryState();
    public EntryState randomRaces = new EntryState();
    public EntryState startingSkills = new EntryState();
    public EntryState creatorUniqueSkills = new EntryState();

    @Override
    public String getFileName() {
        return "stextras/internal/tensura_config_patcher_state";
    }

    public static class EntryState extends ManasSubConfig {
        @Comment("Values STExtras has already injected into Tensura at least once.")
        public List<String> applied = new ArrayList<>();

        @Comment("Values that were auto-added once, then manually removed from Tensura's config and should stay out until manually re-added.")
        public List<String> optOut = new ArrayList<>();
    }
}
