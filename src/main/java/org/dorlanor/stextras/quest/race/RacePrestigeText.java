package org.dorlanor.stextras.quest.race;

/**
 * One race prestige message block: title and subtitle on screen, then a chat line. Empty parts
 * are not sent.
 */
public class RacePrestigeText {
    public final String title;
    public final String subtitle;
    public final String chat;

    public RacePrestigeText(String title, String subtitle, String chat) {
        this.title = title;
        this.subtitle = subtitle;
        this.chat = chat;
    }
}
