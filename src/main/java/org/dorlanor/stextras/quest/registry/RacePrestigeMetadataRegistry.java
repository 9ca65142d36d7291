/*
 * Keeps one RacePrestigeMetadata record per race id, holding lore, start and completion text and a
 * soul grade reward. Repeated registrations for the same race are merged field by field. Only ids
 * in ManasCore's RaceRegistry.RACES are accepted. QuestRegistry clears the whole map at the start
 * of each data reload, and RaceMessages reads texts from it through lore, start and complete.
 */
package org.dorlanor.stextras.quest.registry;

import io.github.manasmods.manascore.race.impl.RaceRegistry;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import org.dorlanor.stextras.quest.race.RacePrestigeMetadata;
import org.dorlanor.stextras.quest.race.RacePrestigeText;

/**
 * Stores per-race prestige metadata (lore, start, completion, soul grade reward)
 * for registered races. Cleared on server-data reload.
 */
public final class RacePrestigeMetadataRegistry {

    public static final RacePrestigeMetadataRegistry INSTANCE = new RacePrestigeMetadataRegistry();

    /**
     * Each registration replaces the record object under its key rather than changing the old
     * record.
     */
    private final Map<ResourceLocation, RacePrestigeMetadata> byRace = new HashMap<>();

    private RacePrestigeMetadataRegistry() {}

    public void clear() { byRace.clear(); }

    /** Register or merge start/complete metadata for a race. */
    public void put(ResourceLocation race, RacePrestigeText start, RacePrestigeText complete) {
        // Passes null lore and a reward of 0, so any lore or reward already stored for the race is
        // kept.
        registerRaceMeta(race, null, start, complete, 0);
    }

    /**
     * Registers or merges dedicated race metadata. Unknown races are ignored.
     *
     * Null lore/start/complete or a soulGradeReward <= 0 means
     * "keep the currently known value".
     */
    public void registerRaceMeta(ResourceLocation race,
            RacePrestigeText lore,
            RacePrestigeText start,
            RacePrestigeText complete,
            int soulGradeReward) {
        // A null or unregistered race id is ignored without an error.
        if (race == null || !RaceRegistry.RACES.contains(race)) {
            return;
        }

        RacePrestigeMetadata current = byRace.get(race);
        RacePrestigeText mergedLore = lore != null ? lore : current != null ? current.lore() : null;
        RacePrestigeText mergedStart = start != null ? start : current != null ? current.start() : null;
        RacePrestigeText mergedComplete = complete != null ? complete : current != null ? current.complete() : null;
        // Each field falls back to the stored value. For example, with a stored reward of 3, a
        // call with 0 or a negative value keeps 3, while a call with 5 stores 5. With no stored
        // record, an unset field becomes null or 0.
        int mergedSoulGradeReward = soulGradeReward > 0 ? soulGradeReward : current != null ? current.soulGradeReward() : 0;

        byRace.put(race, new RacePrestigeMetadata(mergedLore, mergedStart, mergedComplete, mergedSoulGradeReward));
    }

    /** Snapshot copy of races that currently have registered metadata. */
    public Set<ResourceLocation> getAllRaceIds() {
        // The copy is not affected by later changes to the map. Its order follows HashMap
        // iteration, not insertion order.
        return new LinkedHashSet<>(byRace.keySet());
    }

    public Optional<RacePrestigeText> lore(ResourceLocation race) {
        // The result is empty when the race has no record or its lore is null, because
        // Optional.map turns a null result into empty.
        return Optional.ofNullable(byRace.get(race)).map(RacePrestigeMetadata::lore);
    }

    public Optional<RacePrestigeText> start(ResourceLocation race) {
        return Optional.ofNullable(byRace.get(race)).map(RacePrestigeMetadata::start);
    }

    public Optional<RacePrestigeText> complete(ResourceLocation race) {
        return Optional.ofNullable(byRace.get(race)).map(RacePrestigeMetadata::complete);
    }

    public int soulGradeReward(ResourceLocation race) {
        RacePrestigeMetadata meta = byRace.get(race);
        // An unknown race gives 0, the same value as a race with no reward.
        return meta == null ? 0 : meta.soulGradeReward();
    }
}
