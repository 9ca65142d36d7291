/*
 * Switches the game between dedicated and integrated servers and checks whether the joining client
 * is kept or disconnected by the version check. clientAnswers changes how the client replies to
 * the server's request, rejoin restarts the server so the check runs at login, and restore puts
 * back the timeout, the mod's own client receiver and an integrated server, whatever a test
 * changed.
 */
package org.dorlanor.stextras;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.architectury.networking.NetworkManager;
import host.GameStart;
import io.github.manasmods.manascore.config.ConfigRegistry;
import org.dorlanor.stextras.config.STGeneralConfig;
import org.dorlanor.stextras.utils.VersionControl;
import org.dorlanor.stextras.utils.VersionControl.VersionReply;
import org.dorlanor.stextras.utils.VersionControl.VersionRequest;
import org.junit.jupiter.api.Test;

/**
 * A dedicated server asks the joining client for its version. The tests stand in for another
 * client by replacing the mod's answer to the request.
 */
class VersionHandshakeTest {
    static STGeneralConfig config() {
        return ConfigRegistry.getConfig(STGeneralConfig.class);
    }

    /** The local client answers the version request with this version, or not at all (null). */
    static void clientAnswers(String version) {
        NetworkManager.registerReceiver(NetworkManager.s2c(), VersionRequest.TYPE, VersionRequest.STREAM_CODEC, (request, context) -> {
            // With null the request goes unanswered, so only the timeout can end the server's
            // wait.
            if (version != null) NetworkManager.sendToServer(new VersionReply(version));
        });
    }

    /** Logs the player in again on a new server: dedicated or integrated. */
    static void rejoin(GameStart game, boolean dedicated) {
        // The server is stopped before the flag changes, so the next start uses the new kind of
        // server.
        game.stopServer();
        game.dedicated = dedicated;
        game.startServer();
    }

    static void restore(GameStart game, long timeout) {
        config().versionCheckTimeOut = timeout;
        VersionControl.registerClient();
        rejoin(game, false);
    }

    @Test
    void dedicatedServerDisconnectsAnotherVersionOrASilentClient() throws Exception {
        GameStart game = TestGame.boot();
        long timeout = config().versionCheckTimeOut;
        try {
            clientAnswers("0.0.1");
            rejoin(game, true);
            assertTrue(game.player.hasDisconnected());
            // The disconnect message names both the server's version and the one the client sent.
            assertTrue(game.player.received.contains("STExtras version mismatch: server has 2.1.2, you have 0.0.1."), game.player.received.toString());

            clientAnswers(null);
            // Right after joining, the silent client is still connected; Thread.sleep(400) then
            // waits longer than the 300 set here, and the disconnect is expected on the following
            // tick.
            config().versionCheckTimeOut = 300;
            rejoin(game, true);
            assertFalse(game.player.hasDisconnected());
            Thread.sleep(400);
            game.tick();
            assertTrue(game.player.hasDisconnected());
            assertTrue(game.player.received.contains("STExtras version check timed out: install STExtras 2.1.2."));
        } finally {
            restore(game, timeout);
        }
    }

    @Test
    void theSameVersionStaysAndIntegratedServersOrACheckSwitchedOffDoNotAsk() throws Exception {
        GameStart game = TestGame.boot();
        long timeout = config().versionCheckTimeOut;
        try {
            // No reply is replaced at this point, so the mod's own receiver answers, with the same
            // version, and the player stays.
            config().versionCheckTimeOut = 0;
            rejoin(game, true);
            game.tick();
            assertFalse(game.player.hasDisconnected());

            clientAnswers(null);
            // On an integrated server the silent client stays, since the check does not ask there.
            rejoin(game, false);
            game.tick();
            assertFalse(game.player.hasDisconnected());

            // With versionControl off, a dedicated server does not ask either.
            config().versionControl = false;
            rejoin(game, true);
            game.tick();
            assertFalse(game.player.hasDisconnected());
        } finally {
            // versionControl is switched back on before restore rejoins.
            config().versionControl = true;
            restore(game, timeout);
        }
    }
}
