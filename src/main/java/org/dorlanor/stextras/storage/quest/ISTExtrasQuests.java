package org.dorlanor.stextras.storage.quest;

/**
 * Quest state carried by every server player; the prefix keeps it apart from the player's own
 * members.
 */
public interface ISTExtrasQuests {
    STExtrasQuestStorage stextras$getQuests();
}
