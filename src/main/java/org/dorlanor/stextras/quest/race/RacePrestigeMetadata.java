package org.dorlanor.stextras.quest.race;

/**
 * Data pack metadata of one race: its lore, start and complete messages (each may be null) and the
 * soul grade granted when its race prestige is completed.
 */
public record RacePrestigeMetadata(RacePrestigeText lore, RacePrestigeText start, RacePrestigeText complete, int soulGradeReward) {
}
