/* Stand-in for Minecraft's EntitySelector (host, not the real game): a parsed player name, UUID or @p/@a/@r/@s, resolved against the online players. */
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

public class EntitySelector {
    public static final SimpleCommandExceptionType NO_PLAYERS_FOUND = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));

    private final String playerName;
    private final UUID uuid;
    private final char kind;

    /** {@code kind} is the selector letter ('p', 'a', 'r', 's'), or 0 for a plain name / UUID. */
    public EntitySelector(String playerName, UUID uuid, char kind) {
        this.playerName = playerName;
        this.uuid = uuid;
        this.kind = kind;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = findPlayers(source);
        if (players.size() != 1) {
            throw NO_PLAYERS_FOUND.create();
        }
        return players.get(0);
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        List<ServerPlayer> online = source.getServer().getPlayerList().getPlayers();
        List<ServerPlayer> out = new ArrayList<>();
        switch (kind) {
            case 'a' -> out.addAll(online);
            case 's' -> {
                if (source.getPlayer() != null) {
                    out.add(source.getPlayer());
                }
            }
            // With no player source, this takes the first online player; Minecraft picks the one
            // nearest the source position.
            case 'p' -> {
                if (source.getPlayer() != null) {
                    out.add(source.getPlayer());
                } else if (!online.isEmpty()) {
                    out.add(online.get(0));
                }
            }
            case 'r' -> {
                if (!online.isEmpty()) {
                    out.add(online.get(ThreadLocalRandom.current().nextInt(online.size())));
                }
            }
            default -> {
                ServerPlayer player = uuid != null ? source.getServer().getPlayerList().getPlayer(uuid)
                        : source.getServer().getPlayerList().getPlayerByName(playerName);
                if (player != null) {
                    out.add(player);
                }
            }
        }
        return out;
    }
}
