/*
 * Holds one player's quest state: per-category active and completed quest ids and progress counts,
 * per-quest cooldown deadlines in epoch seconds, per-quest counted keys, race completion and
 * race-message flags, and the schedule codes, nonces and reroll salts last applied. Mutators edit
 * these collections and set a dirty flag when they change something; writeNbt clears that flag
 * after saving. The per-category methods first resolve an id's category through categoryOf, which
 * asks QuestRegistry and falls back to the stored collections. writeNbt and toNet emit the same
 * key layout, and readNbt and fromNet rebuild state from it. Saving, loading and network export
 * all prune ids the registry no longer defines.
 */
package org.dorlanor.stextras.storage.quest;

import java.time.Instant;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.net.STExtrasQuestSync;
import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.quest.definition.QuestDefinition;
import org.dorlanor.stextras.quest.registry.QuestRegistry;
import org.dorlanor.stextras.quest.schedule.QuestSchedule;

public class STExtrasQuestStorage {
    /**
     * One entry per QuestCategory is created in the constructor and never removed, so get(c) on
     * these three maps is never null for a non-null category.
     */
    private final EnumMap<QuestCategory, Set<ResourceLocation>> activeByCat = new EnumMap<>(QuestCategory.class);
    private final EnumMap<QuestCategory, Set<ResourceLocation>> completedByCat = new EnumMap<>(QuestCategory.class);
    private final EnumMap<QuestCategory, Map<ResourceLocation, Integer>> progressByCat = new EnumMap<>(QuestCategory.class);
    /**
     * Absolute deadlines in epoch seconds; a missing entry reads as 0, which cooldownRemaining
     * treats as already expired.
     */
    private final Map<ResourceLocation, Long> cooldownUntil = new HashMap<>();
    /**
     * Keys already recorded per quest by addCounted and checked by hasCounted; the quest's entry
     * is dropped whenever it is reset, removed, completed or reactivated as a repeatable.
     */
    private final Map<ResourceLocation, Set<String>> countedItems = new HashMap<>();
    /**
     * The two salts are only stored, copied and serialized here; changing them through the setters
     * marks the storage dirty.
     */
    private int dailyRerollSalt = 0;
    private int weeklyRerollSalt = 0;
    private final Set<ResourceLocation> startedRaceMessages = new HashSet<>();

    /**
     * Returns a copy, so callers can iterate or change it without affecting the stored deadlines.
     */
    public Map<ResourceLocation, Long> getCooldownsSnapshot() { return new HashMap<>(cooldownUntil); }
    private final Set<ResourceLocation> completedRaces = new HashSet<>();
    public Set<ResourceLocation> getCompletedRaces() { return Collections.unmodifiableSet(completedRaces); }
    public boolean hasCompletedRace(ResourceLocation raceId) { return completedRaces.contains(raceId); }
    /**
     * Set.add returns false for a duplicate, so the dirty flag is raised only on a real insertion;
     * the other race and message mutators follow the same pattern.
     */
    public boolean addCompletedRace(ResourceLocation raceId) { boolean ch = completedRaces.add(raceId); if (ch) dirty = true; return ch; }
    public boolean removeCompletedRace(ResourceLocation raceId) { boolean ch = completedRaces.remove(raceId); if (ch) dirty = true; return ch; }
    public Set<ResourceLocation> getStartedRaceMessages() { return Collections.unmodifiableSet(startedRaceMessages); }
    public boolean hasStartedRaceMessage(ResourceLocation raceId) { return startedRaceMessages.contains(raceId); }
    public boolean markStartedRaceMessage(ResourceLocation raceId) { boolean ch = startedRaceMessages.add(raceId); if (ch) dirty = true; return ch; }
    public boolean clearStartedRaceMessage(ResourceLocation raceId) { boolean ch = startedRaceMessages.remove(raceId); if (ch) dirty = true; return ch; }
    /**
     * Raised by any state-changing mutator and by pruning; cleared by clearDirty, by writeNbt
     * after saving, and by readNbt before its final prune.
     */
    private boolean dirty = false;
    /**
     * Schedule codes and nonces last accepted through setLastApplied or validateAgainst.
     */
    private long lastDailyApplied;
    private long lastWeeklyApplied;
    private int lastDailyNonce;
    private int lastWeeklyNonce;

    public STExtrasQuestStorage() {
        for (QuestCategory c : QuestCategory.values()) {
            activeByCat.put(c, new HashSet<>());
            completedByCat.put(c, new HashSet<>());
            progressByCat.put(c, new HashMap<>());
        }
    }

    public int getDailyRerollSalt() { return dailyRerollSalt; }
    /**
     * Compares before assigning so that setting the current value again leaves the dirty flag
     * alone.
     */
    public void setDailyRerollSalt(int dailyRerollSalt) { if (this.dailyRerollSalt != dailyRerollSalt) { this.dailyRerollSalt = dailyRerollSalt; dirty = true; } }
    public int getWeeklyRerollSalt() { return weeklyRerollSalt; }
    public void setWeeklyRerollSalt(int weeklyRerollSalt) { if (this.weeklyRerollSalt != weeklyRerollSalt) { this.weeklyRerollSalt = weeklyRerollSalt; dirty = true; } }

    /**
     * Returns 0 when no cooldown is stored for the id.
     */
    public long getCooldownUntil(ResourceLocation id) { return cooldownUntil.getOrDefault(id, 0L); }

    /**
     * Clamped at zero so expired deadlines return 0 instead of a negative number; for example a
     * deadline of 4600 read at second 1600 returns 3000, and read at 5000 returns 0.
     */
    public long cooldownRemaining(ResourceLocation id) {
        long now = Instant.now().getEpochSecond();
        long until = getCooldownUntil(id);
        return Math.max(0, until - now);
    }

    public boolean isOnCooldown(ResourceLocation id) { return cooldownRemaining(id) > 0; }

    /**
     * A value of 0 or less clears the cooldown rather than storing it, so only positive deadlines
     * are ever kept in the map.
     */
    public void setCooldownUntil(ResourceLocation id, long epochSeconds) {
        if (epochSeconds <= 0) {
            if (cooldownUntil.remove(id) != null) dirty = true;
        } else {
            Long prev = cooldownUntil.put(id, epochSeconds);
            // The boxed comparison keeps a repeated identical deadline from marking the storage
            // dirty.
            if (prev == null || !prev.equals(epochSeconds)) dirty = true;
        }
    }

    public void clearCooldown(ResourceLocation id) {
        if (cooldownUntil.remove(id) != null) dirty = true;
    }

    /**
     * These three return the live internal collections, so changes made through them bypass the
     * dirty flag.
     */
    public Set<ResourceLocation> active(QuestCategory c) { return activeByCat.get(c); }
    public Set<ResourceLocation> completed(QuestCategory c) { return completedByCat.get(c); }
    public Map<ResourceLocation, Integer> progressMap(QuestCategory c) { return progressByCat.get(c); }

    /**
     * Builds a new merged set on every call; an id stored under several categories appears once.
     */
    public Set<ResourceLocation> activeAll() {
        Set<ResourceLocation> out = new HashSet<>();
        for (Set<ResourceLocation> s : activeByCat.values()) out.addAll(s);
        return out;
    }

    public Set<ResourceLocation> completedAll() {
        Set<ResourceLocation> out = new HashSet<>();
        for (Set<ResourceLocation> s : completedByCat.values()) out.addAll(s);
        return out;
    }

    public boolean isDirty() { return dirty; }
    public void clearDirty() { dirty = false; }

    public long getLastDailyApplied() { return lastDailyApplied; }
    public long getLastWeeklyApplied() { return lastWeeklyApplied; }

    /**
     * All four values are replaced together, and dirty is raised only if at least one of them
     * differs.
     */
    public void setLastApplied(long dailyCode, long weeklyCode, int dailyNonce, int weeklyNonce) {
        if (lastDailyApplied != dailyCode || lastWeeklyApplied != weeklyCode ||
                lastDailyNonce != dailyNonce || lastWeeklyNonce != weeklyNonce) {
            lastDailyApplied = dailyCode;
            lastWeeklyApplied = weeklyCode;
            lastDailyNonce = dailyNonce;
            lastWeeklyNonce = weeklyNonce;
            dirty = true;
        }
    }

    /**
     * Prefers the registry definition; for an id the registry does not know it returns the first
     * category whose active, completed or progress collection holds the id.
     */
    private QuestCategory categoryOf(ResourceLocation id) {
        QuestDefinition q = QuestRegistry.INSTANCE.byId(id);
        if (q != null) return q.category;
        for (QuestCategory c : QuestCategory.values()) {
            if (activeByCat.get(c).contains(id) || completedByCat.get(c).contains(id) || progressByCat.get(c).containsKey(id)) {
                return c;
            }
        }
        // An id found nowhere is treated as DAILY, so lookups and writes for unknown ids land in
        // the DAILY collections.
        return QuestCategory.DAILY;
    }

    /**
     * Collects the ids of every registered quest, skipping null definitions and null ids, then
     * removes any stored entry not in that set. If the registry holds no quests, every entry in
     * these collections is removed. Completed races and started race messages are not pruned.
     */
    public boolean pruneUnavailableQuestIds() {
        Set<ResourceLocation> validQuestIds = new HashSet<>();
        for (QuestDefinition quest : QuestRegistry.INSTANCE.all()) {
            if (quest != null && quest.id != null) {
                validQuestIds.add(quest.id);
            }
        }

        boolean changed = false;
        for (QuestCategory c : QuestCategory.values()) {
            changed |= activeByCat.get(c).removeIf((id) -> !validQuestIds.contains(id));
            changed |= completedByCat.get(c).removeIf((id) -> !validQuestIds.contains(id));
            changed |= progressByCat.get(c).keySet().removeIf((id) -> !validQuestIds.contains(id));
        }
        // Cooldowns and counted keys are keyed by quest id regardless of category, so they are
        // pruned once outside the category loop.
        changed |= cooldownUntil.keySet().removeIf((id) -> !validQuestIds.contains(id));
        changed |= countedItems.keySet().removeIf((id) -> !validQuestIds.contains(id));

        if (changed) {
            dirty = true;
        }
        return changed;
    }

    /**
     * Empties the category's active, completed and progress collections, marking dirty only if one
     * of them held something.
     */
    public void clearCategory(QuestCategory c) {
        boolean ch = false;
        if (!activeByCat.get(c).isEmpty()) {
            activeByCat.get(c).clear();
            ch = true;
        }
        if (!completedByCat.get(c).isEmpty()) {
            completedByCat.get(c).clear();
            ch = true;
        }
        if (!progressByCat.get(c).isEmpty()) {
            progressByCat.get(c).clear();
            ch = true;
        }
        // Runs after the category's sets are emptied, so an id unknown to the registry is resolved
        // through the remaining categories or falls back to DAILY.
        if (countedItems.entrySet().removeIf((entry) -> this.categoryOf(entry.getKey()) == c)) {
            ch = true;
        }
        // Clearing the RACE_PRESTIGE category also resets the started race messages, but leaves
        // completedRaces untouched.
        if (c == QuestCategory.RACE_PRESTIGE && !startedRaceMessages.isEmpty()) {
            startedRaceMessages.clear();
            ch = true;
        }
        if (ch) {
            dirty = true;
        }

    }

    /**
     * For REPEATABLE quests, a call during an active cooldown does nothing; otherwise the quest
     * leaves the completed set and loses its counted keys so it can be counted again, while any
     * stored progress is kept.
     */
    public void addActive(ResourceLocation id) {
        QuestCategory c = this.categoryOf(id);
        if (c == QuestCategory.REPEATABLE) {
            if (this.isOnCooldown(id)) {
                return;
            }

            if (this.completedByCat.get(c).remove(id)) {
                dirty = true;
            }
            if (countedItems.remove(id) != null) {
                dirty = true;
            }
        }

        if (activeByCat.get(c).add(id)) dirty = true;
    }

    /**
     * Drops the quest from active and forgets its progress and counted keys, but leaves its
     * completed flag and cooldown in place.
     */
    public void removeActive(ResourceLocation id) {
        QuestCategory c = categoryOf(id);
        boolean changed = false;
        changed |= activeByCat.get(c).remove(id);
        changed |= progressByCat.get(c).remove(id) != null;
        if (countedItems.remove(id) != null) changed = true;
        if (changed) dirty = true;
    }

    /**
     * The containsKey check avoids calling contains on a null set for quests with nothing counted.
     */
    public boolean hasCounted(ResourceLocation questId, String uniqueKey) {
        return countedItems.containsKey(questId) && countedItems.get(questId).contains(uniqueKey);
    }

    /**
     * A null key is ignored; otherwise the set is created on first use and the storage is marked
     * dirty on every call, including when the key was already recorded.
     */
    public void addCounted(ResourceLocation questId, String uniqueKey) {
        if (uniqueKey == null) return;
        countedItems.computeIfAbsent(questId, k -> new HashSet<>()).add(uniqueKey);
        dirty = true;
    }

    /**
     * Like removeActive but also removes the completed flag, returning the quest to a
     * never-started state apart from any cooldown.
     */
    public void resetQuest(ResourceLocation id) {
        QuestCategory c = categoryOf(id);
        boolean ch = activeByCat.get(c).remove(id);
        ch |= completedByCat.get(c).remove(id);
        ch |= progressByCat.get(c).remove(id) != null;
        if (countedItems.remove(id) != null) ch = true;
        if (ch) dirty = true;
    }

    /**
     * Non-repeatable quests move from active to completed with progress and counted keys
     * discarded. REPEATABLE quests branch on the registry's cooldownSeconds, read as -1 when the
     * quest is not registered.
     */
    public void markCompleted(ResourceLocation id) {
        QuestCategory c = categoryOf(id);
        if (c == QuestCategory.REPEATABLE) {
            QuestDefinition q = QuestRegistry.INSTANCE.byId(id);
            int cd = (q != null ? q.cooldownSeconds : -1);
            // Without a positive cooldown the repeatable stays active with progress reset to 0, so
            // it restarts immediately and is never placed in the completed set.
            if (cd <= 0) {
                setProgress(id, 0);
                clearCooldown(id);
                countedItems.remove(id);
                if (!activeByCat.get(c).contains(id)) activeByCat.get(c).add(id);
                dirty = true;
                return;
            }
            // With a positive cooldown the quest is marked completed until the deadline; addActive
            // refuses to reactivate it before then.
            boolean changed = false;
            changed |= completedByCat.get(c).add(id);
            changed |= activeByCat.get(c).remove(id);
            changed |= progressByCat.get(c).remove(id) != null;
            if (countedItems.remove(id) != null) changed = true;

            // For example completing at second 1000 with cooldownSeconds 3600 stores a deadline of
            // 4600.
            long now = Instant.now().getEpochSecond();
            setCooldownUntil(id, now + cd);
            if (changed) dirty = true;
            return;
        }

        boolean changed = false;
        changed |= completedByCat.get(c).add(id);
        changed |= activeByCat.get(c).remove(id);
        changed |= progressByCat.get(c).remove(id) != null;
        if (countedItems.remove(id) != null) changed = true;
        if (changed) dirty = true;
    }

    /**
     * Negative values are stored as 0; the Integer-to-int comparison unboxes, so an equal value
     * does not mark the storage dirty.
     */
    public void setProgress(ResourceLocation id, int v) {
        QuestCategory c = categoryOf(id);
        int nv = Math.max(0, v);
        Integer before = progressByCat.get(c).put(id, nv);
        if (before == null || before != nv) dirty = true;
    }

    public int getProgress(ResourceLocation id) {
        QuestCategory c = categoryOf(id);
        return progressByCat.get(c).getOrDefault(id, 0);
    }

    /**
     * Negative deltas are treated as 0. With progress 7, delta 5 and req 10, v is 12, so the quest
     * is completed and true returned; with progress 3 and delta -2, v stays 3 and is written back.
     */
    public boolean addProgressAndMaybeComplete(ResourceLocation id, int delta, int req) {
        int v = getProgress(id) + Math.max(0, delta);
        if (v >= req) {
            // Completion discards progress instead of storing v, so no progress above req is ever
            // kept.
            markCompleted(id);
            return true;
        } else {
            setProgress(id, v);
            return false;
        }
    }

    /**
     * Overwrites every field with the other storage's contents; a null argument leaves this
     * storage unchanged. Collections are compared first so that dirty is raised only when
     * something actually differs, and an already raised flag is never cleared here.
     */
    public void copyFrom(STExtrasQuestStorage other) {
        if (other == null) return;
        boolean changed = false;
        for (QuestCategory c : QuestCategory.values()) {
            Set<ResourceLocation> activeIds = activeByCat.get(c);
            Set<ResourceLocation> completedIds = completedByCat.get(c);
            Map<ResourceLocation, Integer> progress = progressByCat.get(c);
            if (!activeIds.equals(other.activeByCat.get(c))) {
                activeIds.clear();
                activeIds.addAll(other.activeByCat.get(c));
                changed = true;
            }
            if (!completedIds.equals(other.completedByCat.get(c))) {
                completedIds.clear();
                completedIds.addAll(other.completedByCat.get(c));
                changed = true;
            }
            if (!progress.equals(other.progressByCat.get(c))) {
                progress.clear();
                progress.putAll(other.progressByCat.get(c));
                changed = true;
            }
        }
        if (!cooldownUntil.equals(other.cooldownUntil)) {
            cooldownUntil.clear();
            cooldownUntil.putAll(other.cooldownUntil);
            changed = true;
        }
        if (!countedItems.equals(other.countedItems)) {
            countedItems.clear();
            // Each counted set is copied, so later additions on either storage do not show up in
            // the other.
            for (Map.Entry<ResourceLocation, Set<String>> entry : other.countedItems.entrySet()) {
                countedItems.put(entry.getKey(), new HashSet<>(entry.getValue()));
            }
            changed = true;
        }
        if (!completedRaces.equals(other.completedRaces)) {
            completedRaces.clear();
            completedRaces.addAll(other.completedRaces);
            changed = true;
        }
        if (!startedRaceMessages.equals(other.startedRaceMessages)) {
            startedRaceMessages.clear();
            startedRaceMessages.addAll(other.startedRaceMessages);
            changed = true;
        }
        // The scalar fields are compared to decide dirtiness, then assigned unconditionally below.
        if (lastDailyApplied != other.lastDailyApplied ||
                lastWeeklyApplied != other.lastWeeklyApplied ||
                lastDailyNonce != other.lastDailyNonce ||
                lastWeeklyNonce != other.lastWeeklyNonce ||
                dailyRerollSalt != other.dailyRerollSalt ||
                weeklyRerollSalt != other.weeklyRerollSalt) {
            changed = true;
        }
        lastDailyApplied = other.lastDailyApplied;
        lastWeeklyApplied = other.lastWeeklyApplied;
        lastDailyNonce = other.lastDailyNonce;
        lastWeeklyNonce = other.lastWeeklyNonce;
        dailyRerollSalt = other.dailyRerollSalt;
        weeklyRerollSalt = other.weeklyRerollSalt;
        dirty = dirty || changed;
    }

    /**
     * Writes into the existing "stextras:quests" compound when the root has one, so unrelated keys
     * inside it survive, while every key written here is replaced. Pruning runs first so removed
     * quests are not saved.
     */
    public void writeNbt(CompoundTag root) {
        this.pruneUnavailableQuestIds();
        CompoundTag tag = root.getCompound("stextras:quests");
        tag.putLong("last_daily_code", lastDailyApplied);
        tag.putLong("last_weekly_code", lastWeeklyApplied);
        tag.putInt("last_daily_nonce", lastDailyNonce);
        tag.putInt("last_weekly_nonce", lastWeeklyNonce);
        tag.putInt("daily_reroll_salt", dailyRerollSalt);
        tag.putInt("weekly_reroll_salt", weeklyRerollSalt);
        CompoundTag cd = new CompoundTag();
        for (var e : cooldownUntil.entrySet()) cd.putLong(e.getKey().toString(), e.getValue());
        tag.put("cooldowns", cd);
        ListTag cr = new ListTag();
        for (ResourceLocation race : completedRaces) cr.add(StringTag.valueOf(race.toString()));
        tag.put("completed_races", cr);
        ListTag srm = new ListTag();
        for (ResourceLocation race : startedRaceMessages) srm.add(StringTag.valueOf(race.toString()));
        tag.put("started_race_messages", srm);

        for (QuestCategory c : QuestCategory.values()) {
            CompoundTag ct = new CompoundTag();
            ListTag act = new ListTag();
            for (ResourceLocation id : activeByCat.get(c)) act.add(StringTag.valueOf(id.toString()));
            ct.put("active", act);
            ListTag comp = new ListTag();
            for (ResourceLocation id : completedByCat.get(c)) comp.add(StringTag.valueOf(id.toString()));
            ct.put("completed", comp);
            CompoundTag prog = new CompoundTag();
            for (var e : progressByCat.get(c).entrySet()) prog.putInt(e.getKey().toString(), e.getValue());
            ct.put("progress", prog);
            // Each category is stored under its enum name in lower case, the same key readNbt and
            // fromNet look up.
            tag.put(c.name().toLowerCase(), ct);
        }
        CompoundTag countedTag = new CompoundTag();
        for (Map.Entry<ResourceLocation, Set<String>> entry : countedItems.entrySet()) {
            ListTag list = new ListTag();
            for (String s : entry.getValue()) {
                list.add(StringTag.valueOf(s));
            }
            countedTag.put(entry.getKey().toString(), list);
        }
        tag.put("counted_items", countedTag);

        // The compound is put back in case getCompound returned a new empty tag not yet attached
        // to the root.
        root.put("stextras:quests", tag);
        // Cleared after the prune above, so a save always leaves the storage clean.
        dirty = false;
    }

    /**
     * A root without the "stextras:quests" key leaves the current state untouched; otherwise every
     * field is replaced from the tag.
     */
    public void readNbt(CompoundTag root) {
        if (!root.contains("stextras:quests")) return;
        CompoundTag tag = root.getCompound("stextras:quests");

        // Missing numeric keys read as 0 through the standard tag getters.
        lastDailyApplied = tag.getLong("last_daily_code");
        lastWeeklyApplied = tag.getLong("last_weekly_code");
        lastDailyNonce = tag.getInt("last_daily_nonce");
        lastWeeklyNonce = tag.getInt("last_weekly_nonce");
        dailyRerollSalt = tag.getInt("daily_reroll_salt");
        weeklyRerollSalt = tag.getInt("weekly_reroll_salt");
        // Each collection is cleared before it is filled, so entries absent from the tag do not
        // carry over from earlier state.
        cooldownUntil.clear();
        if (tag.contains("cooldowns")) {
            CompoundTag cd = tag.getCompound("cooldowns");
            for (String k : cd.getAllKeys()) cooldownUntil.put(ResourceLocation.parse(k), cd.getLong(k));
        }

        completedRaces.clear();
        if (tag.contains("completed_races")) {
            // Only string tags are read, so entries of any other type are skipped.
            ListTag cr = tag.getList("completed_races", Tag.TAG_STRING);
            for (int i = 0; i < cr.size(); i++) completedRaces.add(ResourceLocation.parse(cr.getString(i)));
        }
        startedRaceMessages.clear();
        if (tag.contains("started_race_messages")) {
            ListTag srm = tag.getList("started_race_messages", Tag.TAG_STRING);
            for (int i = 0; i < srm.size(); i++) startedRaceMessages.add(ResourceLocation.parse(srm.getString(i)));
        }
        // A missing category compound reads as empty, which leaves that category with no active,
        // completed or progress entries.
        for (QuestCategory c : QuestCategory.values()) {
            CompoundTag ct = tag.getCompound(c.name().toLowerCase());
            Set<ResourceLocation> activeIds = activeByCat.get(c);
            Set<ResourceLocation> completedIds = completedByCat.get(c);
            Map<ResourceLocation, Integer> progress = progressByCat.get(c);
            activeIds.clear();
            completedIds.clear();
            progress.clear();
            ListTag act = ct.getList("active", Tag.TAG_STRING);
            for (int i = 0; i < act.size(); i++) activeIds.add(ResourceLocation.parse(act.getString(i)));
            ListTag comp = ct.getList("completed", Tag.TAG_STRING);
            for (int i = 0; i < comp.size(); i++) completedIds.add(ResourceLocation.parse(comp.getString(i)));
            CompoundTag prog = ct.getCompound("progress");
            for (String k : prog.getAllKeys()) progress.put(ResourceLocation.parse(k), prog.getInt(k));
        }
        countedItems.clear();
        if (tag.contains("counted_items")) {
            CompoundTag ct = tag.getCompound("counted_items");
            for (String key : ct.getAllKeys()) {
                Set<String> set = new HashSet<>();
                ListTag list = ct.getList(key, Tag.TAG_STRING);
                for (int i = 0; i < list.size(); i++) set.add(list.getString(i));
                countedItems.put(ResourceLocation.parse(key), set);
            }
        }

        // Reset before pruning so that the storage ends up dirty only when the loaded data
        // referenced quests the registry no longer defines.
        dirty = false;
        this.pruneUnavailableQuestIds();
    }

    /**
     * Uses the same keys as writeNbt but builds a fresh tag and leaves the dirty flag as pruning
     * left it.
     */
    public CompoundTag toNet() {
        this.pruneUnavailableQuestIds();
        CompoundTag t = new CompoundTag();
        t.putLong("last_daily_code", lastDailyApplied);
        t.putLong("last_weekly_code", lastWeeklyApplied);
        t.putInt("last_daily_nonce", lastDailyNonce);
        t.putInt("last_weekly_nonce", lastWeeklyNonce);
        t.putInt("daily_reroll_salt", dailyRerollSalt);
        t.putInt("weekly_reroll_salt", weeklyRerollSalt);
        CompoundTag cd = new CompoundTag();
        for (var e : cooldownUntil.entrySet()) cd.putLong(e.getKey().toString(), e.getValue());
        t.put("cooldowns", cd);
        ListTag cr = new ListTag();
        for (ResourceLocation race : completedRaces) cr.add(StringTag.valueOf(race.toString()));
        t.put("completed_races", cr);
        ListTag srm = new ListTag();
        for (ResourceLocation race : startedRaceMessages) srm.add(StringTag.valueOf(race.toString()));
        t.put("started_race_messages", srm);
        CompoundTag countedTag = new CompoundTag();
        for (Map.Entry<ResourceLocation, Set<String>> entry : countedItems.entrySet()) {
            ListTag list = new ListTag();
            for (String s : entry.getValue()) {
                list.add(StringTag.valueOf(s));
            }
            countedTag.put(entry.getKey().toString(), list);
        }
        t.put("counted_items", countedTag);
        for (QuestCategory c : QuestCategory.values()) {
            CompoundTag ct = new CompoundTag();
            ListTag act = new ListTag();
            for (ResourceLocation id : activeByCat.get(c)) act.add(StringTag.valueOf(id.toString()));
            ct.put("active", act);
            ListTag comp = new ListTag();
            for (ResourceLocation id : completedByCat.get(c)) comp.add(StringTag.valueOf(id.toString()));
            ct.put("completed", comp);
            CompoundTag prog = new CompoundTag();
            for (var e : progressByCat.get(c).entrySet()) prog.putInt(e.getKey().toString(), e.getValue());
            ct.put("progress", prog);
            t.put(c.name().toLowerCase(), ct);
        }
        return t;
    }

    /**
     * Mirrors readNbt without its top-level wrapper, its prune step or any change to the dirty
     * flag, and replaces every field even when keys are missing.
     */
    public void fromNet(CompoundTag t) {
        lastDailyApplied = t.getLong("last_daily_code");
        lastWeeklyApplied = t.getLong("last_weekly_code");
        lastDailyNonce = t.getInt("last_daily_nonce");
        lastWeeklyNonce = t.getInt("last_weekly_nonce");
        dailyRerollSalt = t.getInt("daily_reroll_salt");
        weeklyRerollSalt = t.getInt("weekly_reroll_salt");
        cooldownUntil.clear();
        if (t.contains("cooldowns")) {
            CompoundTag cd = t.getCompound("cooldowns");
            for (String k : cd.getAllKeys()) cooldownUntil.put(ResourceLocation.parse(k), cd.getLong(k));
        }
        completedRaces.clear();
        if (t.contains("completed_races")) {
            ListTag cr = t.getList("completed_races", Tag.TAG_STRING);
            for (int i = 0; i < cr.size(); i++) completedRaces.add(ResourceLocation.parse(cr.getString(i)));
        }
        startedRaceMessages.clear();
        if (t.contains("started_race_messages")) {
            ListTag srm = t.getList("started_race_messages", Tag.TAG_STRING);
            for (int i = 0; i < srm.size(); i++) startedRaceMessages.add(ResourceLocation.parse(srm.getString(i)));
        }
        countedItems.clear();
        if (t.contains("counted_items")) {
            CompoundTag ct = t.getCompound("counted_items");
            for (String key : ct.getAllKeys()) {
                Set<String> set = new HashSet<>();
                ListTag list = ct.getList(key, Tag.TAG_STRING);
                for (int i = 0; i < list.size(); i++) set.add(list.getString(i));
                countedItems.put(ResourceLocation.parse(key), set);
            }
        }
        for (QuestCategory c : QuestCategory.values()) {
            CompoundTag ct = t.getCompound(c.name().toLowerCase());
            Set<ResourceLocation> activeIds = activeByCat.get(c);
            Set<ResourceLocation> completedIds = completedByCat.get(c);
            Map<ResourceLocation, Integer> progress = progressByCat.get(c);
            activeIds.clear();
            completedIds.clear();
            progress.clear();
            ListTag act = ct.getList("active", Tag.TAG_STRING);
            for (int i = 0; i < act.size(); i++) activeIds.add(ResourceLocation.parse(act.getString(i)));
            ListTag comp = ct.getList("completed", Tag.TAG_STRING);
            for (int i = 0; i < comp.size(); i++) completedIds.add(ResourceLocation.parse(comp.getString(i)));
            CompoundTag prog = ct.getCompound("progress");
            for (String k : prog.getAllKeys()) progress.put(ResourceLocation.parse(k), prog.getInt(k));
        }
    }

    /**
     * Returns false for a null schedule; otherwise returns true and stores the schedule's codes
     * and nonces when any of the four differ from those last applied. The reroll salts are not
     * compared.
     */
    public boolean validateAgainst(QuestSchedule sched) {
        if (sched == null) return false;
        boolean changed = lastDailyApplied != sched.dailyCode ||
                lastWeeklyApplied != sched.weeklyCode ||
                lastDailyNonce != sched.dailyNonce ||
                lastWeeklyNonce != sched.weeklyNonce;
        if (changed) setLastApplied(sched.dailyCode, sched.weeklyCode, sched.dailyNonce, sched.weeklyNonce);
        return changed;
    }

    /**
     * Builds the payload with toNet, which prunes first, and passes it to STExtrasQuestSync.sendTo
     * for this player.
     */
    public void syncAllTo(ServerPlayer player) {
        STExtrasQuestSync.sendTo(player, toNet());
    }
}
