package org.dorlanor.stextras.storage.player.client;

/**
 * The local player's boss kill count as last synced by the server; 0 until the first sync.
 */
public final class ClientBossKills {
    private static volatile int kills = 0;

    private ClientBossKills() {
    }

    public static int get() {
        return kills;
    }

    public static void set(int value) {
        kills = value;
    }
}
