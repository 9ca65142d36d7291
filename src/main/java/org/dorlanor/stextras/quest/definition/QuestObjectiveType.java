/*
 * Lists every quest objective kind, each paired with a fixed label for the kind of target it
 * takes, such as "entity", "block", "item" or "none". fromString resolves a configured name to a
 * constant without regard to letter case and throws when nothing matches.
 */
package org.dorlanor.stextras.quest.definition;

import java.util.Arrays;

/**
 * Supported objective types for quests, each with the kind of target it expects.
 */
public enum QuestObjectiveType {
    BREED("entity"),
    KILL("entity"),
    NAME("entity"),
    DAMAGE("entity"),
    SPIRITUAL_DAMAGE("entity"),
    POSSESS("entity"),
    /** Entity or skill target. */
    PLUNDER("entity_or_skill"),
    SPIRIT_CONTRACT("spirit"),
    MINE("block"),
    FARM("block"),
    COOK("item"),
    TRADE("item"),
    ENCHANT("item_or_enchantment"),
    MINING_STATION("item"),
    WOODCUT("item"),
    SMITH_MINECRAFT("item"),
    CRAFT("item"),
    SMITH_TENSURA("item"),
    SPELL_BINDING("skill"),
    EP_REACH("none"),
    EQUIP_EVOLVE("item"),
    MASTER("skill"),
    MASTER_TYPE("skill_type"),
    MASTER_TYPE_MAGIC("magic_type"),
    /** Magic subtypes: aspectual_*, spiritual_*. */
    MASTER_SUBTYPE_MAGIC("magic_subtype"),
    CONSUME("item");

    /**
     * Fixed per constant at declaration; EP_REACH is the only constant labelled "none".
     */
    private final String expectedType;

    QuestObjectiveType(String expectedType) {
        this.expectedType = expectedType;
    }

    public String expectedType() {
        return expectedType;
    }

    /**
     * A linear scan of values(), so "kill" and "Kill" both give KILL. A null or unknown string
     * matches nothing and throws IllegalArgumentException naming the input.
     */
    public static QuestObjectiveType fromString(String s) {
        return Arrays.stream(values())
                .filter(v -> v.name().equalsIgnoreCase(s))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown creator: " + s));
    }
}
