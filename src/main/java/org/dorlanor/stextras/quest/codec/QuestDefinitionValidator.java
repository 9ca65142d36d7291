/*
 * Checks a QuestDefinition against the registries and id sets that match its objective type. It
 * returns false for definitions to reject and logs a warning for each problem found. The types
 * list is first matched against creator.expectedType() in a switch. Cross-field mismatches are
 * then only logged, and race prestige quests must finally name a registered race. A REPEATABLE
 * cooldown below -1 is clamped to -1, so a call can change the definition it checks.
 */
package org.dorlanor.stextras.quest.codec;

import com.mojang.logging.LogUtils;

import io.github.manasmods.manascore.race.impl.RaceRegistry;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.quest.definition.QuestDefinition;
import org.dorlanor.stextras.quest.definition.QuestObjectiveType;
import org.dorlanor.stextras.quest.definition.QuestSubordinateMode;
import org.dorlanor.stextras.quest.definition.TensuraMasteryTypeIds;
import org.dorlanor.stextras.quest.definition.TensuraQuestTargetIds;
import org.slf4j.Logger;

public final class QuestDefinitionValidator {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Returns false at the first hard failure. A failed type check returns before the race check
     * runs, and warnings alone never change the result.
     */
    public static boolean validate(QuestDefinition quest) {
        String typeExpectation = quest.creator.expectedType();
        boolean typeValid = switch (typeExpectation) {
            // A minecraft:any entry passes at once. Otherwise the check passes if every type is a
            // registered entity and the list is non-empty, or if mobCategory is set. For example,
            // empty types with mobCategory MONSTER pass, and so do unregistered types with any
            // mobCategory.
            case "entity" -> {
                if (quest.types.stream().anyMatch(QuestDefinitionValidator::isMinecraftAny)) {
                    yield true;
                }
                boolean mobOk = true;
                for (ResourceLocation t : quest.types) {
                    if (!BuiltInRegistries.ENTITY_TYPE.containsKey(t)) {
                        mobOk = false;
                        break;
                    }
                }
                yield (mobOk && !quest.types.isEmpty()) || quest.mobCategory != null;
            }
            // MINE and FARM creators also accept item ids. Every other block creator needs each id
            // to be in the block registry.
            case "block" -> {
                if (quest.types.isEmpty()) {
                    yield false;
                }
                if (quest.types.stream().anyMatch(QuestDefinitionValidator::isMinecraftAny)) {
                    yield true;
                }
                for (ResourceLocation t : quest.types) {
                    boolean blockOk = BuiltInRegistries.BLOCK.containsKey(t);
                    boolean itemOk = (quest.creator == QuestObjectiveType.MINE || quest.creator == QuestObjectiveType.FARM)
                            && BuiltInRegistries.ITEM.containsKey(t);
                    if (!blockOk && !itemOk) {
                        yield false;
                    }
                }
                yield true;
            }
            case "item" -> {
                if (quest.types.isEmpty()) {
                    yield false;
                }
                if (quest.types.stream().anyMatch(QuestDefinitionValidator::isMinecraftAny)) {
                    yield true;
                }
                for (ResourceLocation t : quest.types) {
                    if (!BuiltInRegistries.ITEM.containsKey(t)) {
                        yield false;
                    }
                }
                yield true;
            }
            case "skill" -> {
                if (quest.types.isEmpty()) {
                    yield false;
                }
                if (quest.types.stream().anyMatch(QuestDefinitionValidator::isMinecraftAny)) {
                    yield true;
                }
                for (ResourceLocation t : quest.types) {
                    if (!SkillAPI.getSkillRegistry().contains(t)) {
                        yield false;
                    }
                }
                yield true;
            }
            // Each id must be found in at least one of the entity and skill registries.
            case "entity_or_skill" -> {
                if (quest.types.isEmpty()) {
                    yield false;
                }
                if (quest.types.stream().anyMatch(QuestDefinitionValidator::isMinecraftAny)) {
                    yield true;
                }
                for (ResourceLocation t : quest.types) {
                    boolean entityOk = BuiltInRegistries.ENTITY_TYPE.containsKey(t);
                    boolean skillOk = SkillAPI.getSkillRegistry().contains(t);
                    if (!entityOk && !skillOk) {
                        yield false;
                    }
                }
                yield true;
            }
            // Fails only when types and every enchant filter are all unset. Otherwise the result
            // depends on enchantItems alone, and types and enchantments are not looked up. For
            // example, non-empty types with empty enchantItems pass.
            case "item_or_enchantment" -> {
                if (quest.types.isEmpty()
                        && quest.enchantItems.isEmpty()
                        && quest.enchantments.isEmpty()
                        && quest.minEnchantLevel < 0
                        && quest.maxEnchantLevel < 0) {
                    yield false;
                }
                yield validItemFilters(quest.enchantItems);
            }
            // There is no minecraft:any shortcut here. Each type must be a spirit element or a
            // spirit level, and an optional spiritLevel must be a level.
            case "spirit" -> {
                if (quest.types.isEmpty()) {
                    yield false;
                }
                for (ResourceLocation t : quest.types) {
                    if (!TensuraQuestTargetIds.isSpiritElement(t) && !TensuraQuestTargetIds.isSpiritLevel(t)) {
                        yield false;
                    }
                }
                yield quest.spiritLevel == null || TensuraQuestTargetIds.isSpiritLevel(quest.spiritLevel);
            }
            // The mastery cases test each id with a TensuraMasteryTypeIds predicate and have no
            // minecraft:any shortcut.
            case "skill_type" -> validateTypes(quest, TensuraMasteryTypeIds::isSkillMasteryType);
            case "magic_type" -> validateTypes(quest, TensuraMasteryTypeIds::isMagicMasteryType);
            case "magic_subtype" -> validateTypes(quest, TensuraMasteryTypeIds::isMagicMasterySubtype);
            // "none" requires an empty types list. Any expectation string not listed passes.
            case "none" -> quest.types.isEmpty();
            default -> true;
        };

        if (!typeValid) {
            LOGGER.warn("[STExtras] QuestDefinition {} has invalid type(s) {} / mobCategory {} for {}",
                    quest.id, quest.types, quest.mobCategory, quest.creator);
            return false;
        }

        // These checks only log, so a definition with mismatched filters still validates.
        if (quest.creator != QuestObjectiveType.DAMAGE && (!quest.damageTypes.isEmpty() || !quest.damageTypeTags.isEmpty())) {
            LOGGER.warn("[STExtras] QuestDefinition {} uses damage_type on non-damage creator {}", quest.id, quest.creator);
        }
        if (quest.creator != QuestObjectiveType.ENCHANT
                && (!quest.enchantItems.isEmpty()
                        || !quest.enchantments.isEmpty()
                        || quest.minEnchantLevel >= 0
                        || quest.maxEnchantLevel >= 0)) {
            LOGGER.warn("[STExtras] QuestDefinition {} uses enchant filters on non-enchant creator {}", quest.id, quest.creator);
        }
        // MASTER quests may have a zero or negative amount without a warning.
        if (quest.creator != QuestObjectiveType.MASTER && quest.amount <= 0) {
            LOGGER.warn("[STExtras] QuestDefinition {} has non-positive amount for {}", quest.id, quest.creator);
        }
        if (quest.subordinate != null
                && quest.subordinate != QuestSubordinateMode.NONE
                && !QuestSubordinateMode.supports(quest.creator)) {
            LOGGER.warn("[STExtras] QuestDefinition {} uses subordinate mode on unsupported creator {}", quest.id, quest.creator);
        }
        // Only REPEATABLE quests are clamped. fromNbt already clamps cooldown, so this changes
        // only definitions that did not come through it.
        if (quest.category == QuestCategory.REPEATABLE && quest.cooldownSeconds < -1) {
            LOGGER.warn("[STExtras] QuestDefinition {} had invalid cooldown {}; clamped to -1", quest.id, quest.cooldownSeconds);
            quest.cooldownSeconds = -1;
        }
        // A race prestige quest fails outright if race is null or missing from RaceRegistry.RACES.
        if (quest.category == QuestCategory.RACE_PRESTIGE) {
            if (quest.race == null) {
                LOGGER.warn("[STExtras] Race prestige QuestDefinition {} missing race mapping! Ensure you use \"race_id\": \"namespace:path\" in your JSON.", quest.id);
                return false;
            }
            if (!RaceRegistry.RACES.contains(quest.race)) {
                LOGGER.warn("[STExtras] QuestDefinition {} specifies a race that does not exist in the registry: {}", quest.id, quest.race);
                return false;
            }
        }

        return true;
    }

    /**
     * Matches only the exact id minecraft:any, comparing namespace and path.
     */
    private static boolean isMinecraftAny(ResourceLocation loc) {
        return "minecraft".equals(loc.getNamespace()) && "any".equals(loc.getPath());
    }

    /**
     * An empty list is rejected, and every id must pass the predicate.
     */
    private static boolean validateTypes(QuestDefinition quest, Predicate<ResourceLocation> validator) {
        if (quest.types.isEmpty()) {
            return false;
        }
        for (ResourceLocation t : quest.types) {
            if (!validator.test(t)) {
                return false;
            }
        }
        return true;
    }

    /**
     * minecraft:any entries are skipped rather than accepted outright, so the remaining ids are
     * still checked. An empty iterable returns true.
     */
    private static boolean validItemFilters(Iterable<ResourceLocation> items) {
        for (ResourceLocation t : items) {
            if (isMinecraftAny(t)) {
                continue;
            }
            if (!BuiltInRegistries.ITEM.containsKey(t)) {
                return false;
            }
        }
        return true;
    }

    private QuestDefinitionValidator() {
    }
}
