/*
 * Adds STExtras races and skills to Tensura's live reincarnation lists and creator unique-skill
 * list on each server start, while keeping out entries that a server owner removed by hand. init
 * hooks patchLiveConfigs onto the Architectury server-starting event. That method fetches the
 * patcher state config and the two Tensura configs, fills any null sections, then runs merge on
 * four lists. Each merge compares the desired ids, the current Tensura list and the recorded
 * applied and optOut sets, then writes results back through setter lambdas. The configs are saved
 * once, and only if some merge reported a change.
 */
package org.dorlanor.stextras.config;

import dev.architectury.event.events.common.LifecycleEvent;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.tensura.config.ReincarnationConfig;
import io.github.manasmods.tensura.config.ability.skill.UniqueSkillConfig;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;

import org.dorlanor.stextras.Stextras;

public final class TensuraConfigPatcher {

    /**
     * These are the desired ids for each target list. If an id is later dropped from one of these
     * lists, it is also dropped from the matching applied and optOut records on the next start.
     */
    private static final List<String> STARTING_RACES = List.of(
    		"stextras:kobold",
    		"stextras:wispfolk",
    		"stextras:mystic_fox"
    );

    private static final List<String> RANDOM_RACES = List.of(
    		"stextras:kobold",
    		"stextras:wispfolk",
    		"stextras:mystic_fox"
    );

    private static final List<String> STARTING_SKILLS = List.of(
    		"stextras:imitator"
    );

    /**
     * This list is empty, so merge clears its applied and optOut records and adds nothing to
     * Tensura's creator unique skills.
     */
    private static final List<String> CREATOR_UNIQUE_SKILLS = List.of(

    );

    private TensuraConfigPatcher() {
    }

    public static void init() {
        // The listener runs on every server start, so edits made to the config files between
        // starts are seen by the next merge.
        LifecycleEvent.SERVER_STARTING.register((MinecraftServer server) -> patchLiveConfigs());
    }

    private static void patchLiveConfigs() {
        TensuraConfigPatcherStateConfig stateConfig =
                ConfigRegistry.getConfig(TensuraConfigPatcherStateConfig.class);
        ReincarnationConfig reincarnationConfig = ConfigRegistry.getConfig(ReincarnationConfig.class);
        UniqueSkillConfig uniqueSkillConfig = ConfigRegistry.getConfig(UniqueSkillConfig.class);

        if (stateConfig == null) {
            Stextras.LOGGER.warn("[ConfigPatcher] Missing STExtras patcher state config, skipping Tensura patch.");
            return;
        }
        if (reincarnationConfig == null || uniqueSkillConfig == null) {
            Stextras.LOGGER.warn("[ConfigPatcher] Missing Tensura config instances, skipping patch.");
            return;
        }

        ensureSections(stateConfig, reincarnationConfig, uniqueSkillConfig);

        boolean configChanged = false;
        boolean stateChanged = false;

        // Each setter lambda assigns a whole new list into the Tensura config field. The flags are
        // OR-ed, so one changed merge is enough to trigger the save below.
        MergeResult result = merge("startingRaces", STARTING_RACES,
                stateConfig.startingRaces, reincarnationConfig.Races.startingRaces,
                value -> reincarnationConfig.Races.startingRaces = value);
        configChanged |= result.configChanged();
        stateChanged |= result.stateChanged();

        result = merge("randomRaces", RANDOM_RACES,
                stateConfig.randomRaces, reincarnationConfig.Races.randomRaces,
                value -> reincarnationConfig.Races.randomRaces = value);
        configChanged |= result.configChanged();
        stateChanged |= result.stateChanged();

        result = merge("startingSkills", STARTING_SKILLS,
                stateConfig.startingSkills, reincarnationConfig.Skills.startingSkills,
                value -> reincarnationConfig.Skills.startingSkills = value);
        configChanged |= result.configChanged();
        stateChanged |= result.stateChanged();

        result = merge("creatorUniqueSkills", CREATOR_UNIQUE_SKILLS,
                stateConfig.creatorUniqueSkills, uniqueSkillConfig.Creator.uniqueSkills,
                value -> uniqueSkillConfig.Creator.uniqueSkills = value);
        configChanged |= result.configChanged();
        stateChanged |= result.stateChanged();

        // A run where nothing was added and no record changed writes nothing.
        if (configChanged || stateChanged) {
            ConfigRegistry.saveAllConfigs();
            Stextras.LOGGER.info("[ConfigPatcher] Tensura config patch state updated.");
        }
    }

    /**
     * Replaces any null section with a fresh instance. This lets merge read the lists and lets the
     * setter lambdas assign into Races, Skills and Creator.
     */
    private static void ensureSections(TensuraConfigPatcherStateConfig stateConfig,
                                      ReincarnationConfig reincarnationConfig,
                                      UniqueSkillConfig uniqueSkillConfig) {
        if (stateConfig.startingRaces == null) {
            stateConfig.startingRaces = new TensuraConfigPatcherStateConfig.EntryState();
        }
        if (stateConfig.randomRaces == null) {
            stateConfig.randomRaces = new TensuraConfigPatcherStateConfig.EntryState();
        }
        if (stateConfig.startingSkills == null) {
            stateConfig.startingSkills = new TensuraConfigPatcherStateConfig.EntryState();
        }
        if (stateConfig.creatorUniqueSkills == null) {
            stateConfig.creatorUniqueSkills = new TensuraConfigPatcherStateConfig.EntryState();
        }
        if (reincarnationConfig.Races == null) {
            reincarnationConfig.Races = new ReincarnationConfig.Races();
        }
        if (reincarnationConfig.Skills == null) {
            reincarnationConfig.Skills = new ReincarnationConfig.Skills();
        }
        if (uniqueSkillConfig.Creator == null) {
            uniqueSkillConfig.Creator = new UniqueSkillConfig.Creator();
        }
    }

    private static MergeResult merge(String key,
                                     List<String> desiredRaw,
                                     TensuraConfigPatcherStateConfig.EntryState state,
                                     List<String> currentRaw,
                                     Consumer<List<String>> targetSetter) {
        LinkedHashSet<String> desired = normalize(desiredRaw);
        LinkedHashSet<String> current = normalize(currentRaw);
        LinkedHashSet<String> applied = normalize(state.applied);
        LinkedHashSet<String> optOut = normalize(state.optOut);

        boolean configChanged = false;
        boolean stateChanged = false;

        // Drops records for ids that are no longer desired, so a later re-addition of such an id
        // starts with no history.
        if (applied.retainAll(desired)) {
            stateChanged = true;
        }
        if (optOut.retainAll(desired)) {
            stateChanged = true;
        }

        // Ids already in the Tensura list count as applied even if this patcher never added them,
        // unless they are opted out. This lets a later manual removal of those ids be recognised.
        for (String id : desired) {
            if (current.contains(id) && !optOut.contains(id) && applied.add(id)) {
                stateChanged = true;
            }
        }

        // An applied id that is missing from the Tensura list was removed by hand, so it moves to
        // optOut. Example: with desired {a,b}, applied {a,b} and current [a], removed becomes {b}
        // and optOut becomes {b}.
        LinkedHashSet<String> removed = new LinkedHashSet<>();
        for (String id : applied) {
            if (!current.contains(id)) {
                removed.add(id);
            }
        }
        if (!removed.isEmpty() && optOut.addAll(removed)) {
            stateChanged = true;
            Stextras.LOGGER.info("[ConfigPatcher] {} opted out by manual removal: {}", key, removed);
        }

        // Removed ids are absent from current and re-enabled ids are present, so no id can be both
        // in one pass. Example: optOut {b} with current [a, b] clears b from optOut.
        LinkedHashSet<String> reEnabled = new LinkedHashSet<>();
        for (String id : optOut) {
            if (current.contains(id)) {
                reEnabled.add(id);
            }
        }
        if (!reEnabled.isEmpty()) {
            optOut.removeAll(reEnabled);
            stateChanged = true;
            Stextras.LOGGER.info("[ConfigPatcher] {} re-enabled manually: {}", key, reEnabled);
        }

        // Keeps the existing order of the Tensura list and appends desired ids that are missing
        // and not opted out. Example: current [a, x] with desired {a, b} gives [a, x, b] and toAdd
        // [b].
        LinkedHashSet<String> merged = new LinkedHashSet<>(current);
        List<String> toAdd = new ArrayList<>();
        for (String id : desired) {
            if (!merged.contains(id) && !optOut.contains(id)) {
                merged.add(id);
                toAdd.add(id);
            }
        }

        // The Tensura list is replaced only when something is added. Otherwise it is left
        // untouched, including any blank or duplicate entries in it.
        if (!toAdd.isEmpty()) {
            targetSetter.accept(new ArrayList<>(merged));
            applied.addAll(toAdd);
            configChanged = true;
            stateChanged = true;
            Stextras.LOGGER.info("[ConfigPatcher] Added {} to {}.", toAdd, key);
        }

        if (storeStateList(state.applied, applied, value -> state.applied = value)) {
            stateChanged = true;
        }
        if (storeStateList(state.optOut, optOut, value -> state.optOut = value)) {
            stateChanged = true;
        }

        return new MergeResult(configChanged, stateChanged);
    }

    private static boolean storeStateList(List<String> currentRaw,
                                          LinkedHashSet<String> updated,
                                          Consumer<List<String>> setter) {
        // Compares normalized contents in order. A stored list that differs from the new set only
        // by whitespace, blanks, nulls or duplicates counts as unchanged and is not rewritten.
        List<String> current = new ArrayList<>(normalize(currentRaw));
        List<String> next = new ArrayList<>(updated);
        if (current.equals(next)) {
            return false;
        }
        setter.accept(next);
        return true;
    }

    /**
     * A null list gives an empty set. Null and blank entries are skipped, the rest are trimmed,
     * and first-seen order is kept. Example: [" a", "a", "", null, "b "] becomes {a, b}.
     */
    private static LinkedHashSet<String> normalize(List<String> raw) {
        LinkedHashSet<String> normalized = new LinkedHashSet<>();
        if (raw == null) {
            return normalized;
        }

        for (String value : raw) {
            if (value == null) {
                continue;
            }

            String trimmed = value.trim();
            if (!trimmed.isEmpty()) {
                normalized.add(trimmed);
            }
        }

        return normalized;
    }

    /**
     * Keeps Tensura-side and state-side changes apart; patchLiveConfigs ORs both into the same
     * save decision.
     */
    private record MergeResult(boolean configChanged, boolean stateChanged) {
    }
}
