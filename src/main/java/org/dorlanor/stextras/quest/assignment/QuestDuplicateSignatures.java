/*
 * Builds text signatures that describe what a quest asks for, so quests with different ids but the
 * same requirements can be told apart from truly distinct ones. A signature is the objective type
 * followed by sorted target lists, enchant levels, mob category and tags. collectActiveSignatures
 * gathers the signatures of a store's active quests, addSignature and addSignatures grow that set
 * as more quests are picked, and isBlocked tests a candidate against it. When the skipDupe config
 * is off, collect returns an empty set, isBlocked returns false and the add methods do nothing.
 */
package org.dorlanor.stextras.quest.assignment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.quest.definition.QuestDefinition;
import org.dorlanor.stextras.quest.registry.QuestRegistry;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;
import org.dorlanor.stextras.utils.PrestigeUtils;

final class QuestDuplicateSignatures {

    static boolean shouldSkipDupes() {
        return PrestigeUtils.CONFIG_PRESTIGE.skipDupe;
    }

    /**
     * Returns a new mutable set that callers can keep adding to. Unknown ids resolve to null
     * definitions and contribute nothing.
     */
    static Set<String> collectActiveSignatures(STExtrasQuestStorage store, QuestCategory... excluded) {
        Set<String> sigs = new HashSet<>();
        if (!shouldSkipDupes() || store == null) return sigs;

        // Repeatable and race-prestige quests are always excluded. Any extra categories passed in
        // are added to them, and a null varargs array is accepted.
        EnumSet<QuestCategory> excl = EnumSet.of(QuestCategory.REPEATABLE, QuestCategory.RACE_PRESTIGE);
        if (excluded != null) Collections.addAll(excl, excluded);

        for (QuestCategory cat : QuestCategory.values()) {
            if (excl.contains(cat)) continue;
            for (ResourceLocation id : store.active(cat)) {
                QuestDefinition q = QuestRegistry.INSTANCE.byId(id);
                addSignature(sigs, q);
            }
        }

        return sigs;
    }

    /**
     * A null quest, an empty or null set, or a quest without a signature is never blocked.
     */
    static boolean isBlocked(QuestDefinition quest, Set<String> blocked) {
        if (!shouldSkipDupes() || blocked == null || blocked.isEmpty() || quest == null) return false;
        String sig = signatureOf(quest);
        return sig != null && blocked.contains(sig);
    }

    static void addSignature(Set<String> blocked, QuestDefinition quest) {
        if (!shouldSkipDupes() || blocked == null) return;
        String sig = signatureOf(quest);
        if (sig != null) blocked.add(sig);
    }

    /**
     * Each id is resolved through the registry, and an id with no definition adds nothing.
     */
    static void addSignatures(Set<String> blocked, Iterable<ResourceLocation> ids) {
        if (!shouldSkipDupes() || blocked == null || ids == null) return;
        for (ResourceLocation id : ids) {
            addSignature(blocked, QuestRegistry.INSTANCE.byId(id));
        }
    }

    /**
     * Sorting makes list order irrelevant. For example, a KILL quest with types minecraft:zombie
     * and minecraft:skeleton gives "KILL|types:minecraft:skeleton,minecraft:zombie" in either
     * order. Repeatable and race-prestige quests, and quests without a creator, get null.
     */
    static String signatureOf(QuestDefinition quest) {
        if (quest == null) return null;
        if (quest.category == QuestCategory.REPEATABLE || quest.category == QuestCategory.RACE_PRESTIGE) return null;
        if (quest.creator == null) return null;

        List<String> parts = new java.util.ArrayList<>();

        if (quest.types != null && !quest.types.isEmpty()) {
            List<String> types = quest.types.stream()
                    .filter(t -> t != null)
                    .map(ResourceLocation::toString)
                    .sorted()
                    .toList();
            if (!types.isEmpty()) {
                parts.add("types:" + String.join(",", types));
            }
        }

        addResourcePart(parts, "enchant_items", quest.enchantItems);
        addResourcePart(parts, "enchantments", quest.enchantments);

        // A negative value counts as unset, but once either bound is set both are written. For
        // example, min 2 and max -1 give "enchant_level:2--1".
        if (quest.minEnchantLevel >= 0 || quest.maxEnchantLevel >= 0) {
            parts.add("enchant_level:" + quest.minEnchantLevel + "-" + quest.maxEnchantLevel);
        }

        if (quest.mobCategory != null) {
            parts.add("mob:" + quest.mobCategory.getName());
        }

        if (quest.tags != null && !quest.tags.isEmpty()) {
            List<String> tags = quest.tags.stream()
                    .filter(t -> t != null && !t.isBlank())
                    .sorted()
                    .toList();
            if (!tags.isEmpty()) {
                parts.add("tags:" + String.join(",", tags));
            }
        }

        // A quest with an objective but no targets gets no signature, so it never blocks and is
        // never blocked.
        if (parts.isEmpty()) return null;
        return quest.creator.name() + "|" + String.join("|", parts);
    }

    /**
     * Null entries are dropped and the rest are sorted. A list that is empty after filtering adds
     * no part.
     */
    private static void addResourcePart(List<String> parts, String key, List<ResourceLocation> values) {
        if (values == null || values.isEmpty()) return;
        List<String> ids = values.stream()
                .filter(v -> v != null)
                .map(ResourceLocation::toString)
                .sorted()
                .toList();
        if (!ids.isEmpty()) {
            parts.add(key + ":" + String.join(",", ids));
        }
    }

    private QuestDuplicateSignatures() {
    }
}
