/*
 * Decides whether a server player can still receive packets: the player needs a connection and
 * must be neither disconnected nor removed. It also formats a player as name/UUID for logs, or
 * "null".
 */
package org.dorlanor.stextras.net;

import net.minecraft.server.level.ServerPlayer;

public final class STNetworkGuards {

    private STNetworkGuards() {}

    public static boolean canSendTo(ServerPlayer player) {
        return player != null
                && player.connection != null
                && !player.hasDisconnected()
                && !player.isRemoved();
    }

    public static String playerName(ServerPlayer player) {
        if (player == null) return "null";
        return player.getGameProfile().getName() + "/" + player.getUUID();
    }
}
