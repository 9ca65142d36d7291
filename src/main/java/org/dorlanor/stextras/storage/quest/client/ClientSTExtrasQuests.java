package org.dorlanor.stextras.storage.quest.client;

import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;

/**
 * The local player's copy of its quest state, filled by the quest sync packet.
 */
public interface ClientSTExtrasQuests {
    STExtrasQuestStorage stextras$clientQuests();
}
