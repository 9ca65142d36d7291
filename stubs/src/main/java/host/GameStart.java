/*
 * The start program, standing in for the game and its loader: one JVM as a single-player game
 * (client and integrated server). It loads the libraries the mod builds on, constructs the mods
 * with the mod event bus, runs the client setup, starts the server on the world folder, logs one
 * player in and then treats each line of standard input as that player's chat line. Everything
 * the player receives is printed. End of input stops the server, saving the world.
 */
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import dev.architectury.platform.Platform;
import dev.ftb.mods.ftbquests.FTBQuests;
import io.github.manasmods.manascore.ManasCore;
import io.github.manasmods.tensura.Tensura;
import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class GameStart {
    public static final String PLAYER_NAME = "Dev";
    private static GameStart current;
    public final ModLoading loading = new ModLoading();
    public final Minecraft client;
    public final Path worldDir;
    public IntegratedServer server;
    public ServerPlayer player;
    /** Starts the next server as a dedicated one (see IntegratedServer.dedicated). */
    public boolean dedicated;

    private GameStart(Path worldDir) throws Exception {
        this.worldDir = worldDir;
        Platform.LOADED_MODS.addAll(List.of("minecraft", "neoforge", "architectury", "manascore", "tensura"));
        for (String id : System.getProperty("host.mods", "").split(",")) {
            if (!id.isBlank()) {
                Platform.LOADED_MODS.add(id.trim());
            }
        }
        client = new Minecraft(new File("."));
        // Dependencies load before the add-on, as the loader orders them.
        ManasCore.init();
        Tensura.init();
        if (Platform.isModLoaded("ftbquests")) {
            FTBQuests.init();
        }
        loading.constructMods();
        loading.clientSetup();
        startServer();
    }

    /** The game of this JVM, started on the first call with the world folder {@code world}. */
    public static synchronized GameStart boot() throws Exception {
        if (current == null) {
            current = new GameStart(Path.of("world"));
        }
        return current;
    }

    /** Starts the integrated server on the world folder and logs the player in. */
    public void startServer() {
        server = new IntegratedServer(worldDir);
        server.dedicated = dedicated;
        client.setSingleplayerServer(server);
        server.start();
        GameProfile profile = new GameProfile(
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + PLAYER_NAME).getBytes(StandardCharsets.UTF_8)), PLAYER_NAME);
        client.logIn(profile, server.overworld().dimension());
        player = new ServerPlayer(server, server.overworld(), profile);
        server.getPlayerList().placeNewPlayer(player);
        tick();
    }

    /** Stops the server, saving the world, and leaves the client without a level. */
    public void stopServer() {
        server.stopServer();
        client.clearClientLevel();
        client.setSingleplayerServer(null);
    }

    /** One server tick and one client tick. */
    public void tick() {
        server.tickServer();
        client.tick();
    }

    /**
     * Runs a line the player types in chat (a command when it starts with '/') as a server task and
     * returns what the player received meanwhile.
     */
    public List<String> type(String line) {
        int from = player.received.size();
        server.runAsTask(() -> {
            if (line.startsWith("/")) {
                server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
            } else {
                server.getPlayerList().broadcastSystemMessage(Component.literal("<" + PLAYER_NAME + "> " + line), false);
            }
        });
        tick();
        return List.copyOf(player.received.subList(from, player.received.size()));
    }

    public static void main(String[] args) throws Exception {
        ServerPlayer.OUTPUT = System.out::println;
        GameStart game = boot();
        System.out.println("Logged in as " + PLAYER_NAME + ". Type chat lines or /commands; end of input stops the game.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank()) {
                game.type(line.strip());
            }
        }
        game.stopServer();
        System.out.println("World saved.");
    }
}
