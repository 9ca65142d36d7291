/*
 * Says how subordinates take part in completing a quest, and which objective kinds allow it at
 * all. fromString never throws, falling back to NONE for any unreadable input.
 */
package org.dorlanor.stextras.quest.definition;

import java.util.Locale;
import java.util.Set;

/**
 * How quests may be completed by subordinates.
 */
public enum QuestSubordinateMode {
    NONE,
    HELP,
    ONLY;

    /**
     * Objective kinds for which a subordinate mode other than none applies; supports checks
     * membership.
     */
    private static final Set<QuestObjectiveType> SUPPORTED_CREATORS = Set.of(
            QuestObjectiveType.KILL,
            QuestObjectiveType.SPIRITUAL_DAMAGE,
            QuestObjectiveType.CONSUME,
            QuestObjectiveType.MASTER,
            QuestObjectiveType.MASTER_TYPE,
            QuestObjectiveType.DAMAGE,
            QuestObjectiveType.EP_REACH,
            QuestObjectiveType.EQUIP_EVOLVE
    );

    /**
     * Null, blank or unknown input all give NONE; " help " is trimmed and upper-cased to HELP.
     */
    public static QuestSubordinateMode fromString(String value) {
        if (value == null || value.isBlank()) {
            return NONE;
        }
        try {
            return valueOf(value.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return NONE;
        }
    }

    public static boolean supports(QuestObjectiveType creator) {
        // A null creator returns false instead of reaching Set.contains, which rejects null in
        // sets made by Set.of.
        return creator != null && SUPPORTED_CREATORS.contains(creator);
    }
}
