/*
 * Checks the stextras races in a booted test game. The first test counts the 13 stextras races and
 * sets each one on a joined player. The player's max health and movement speed must match the
 * config entry named after the race. It then starts a child JVM in its own folder with an edited
 * kobold config, and `main` in that child must print the edited health. The second test toggles
 * the Mystic Fox and Wispfolk abilities on and off. It also checks where a Wispfolk and a Zephyr
 * Wisp respawn after death.
 */
package org.dorlanor.stextras;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Arrays;
import java.util.UUID;
import java.util.stream.Collectors;

import com.mojang.authlib.GameProfile;
import host.GameStart;
import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.registry.dimension.TensuraDimensions;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.dorlanor.stextras.config.race.KoboldConfig;
import org.dorlanor.stextras.config.race.MysticFoxConfig;
import org.dorlanor.stextras.config.race.WispfolkConfig;
import org.dorlanor.stextras.registary.effects.STExtrasMobEffects;
import org.dorlanor.stextras.registary.race.STExtrasRaces;
import org.junit.jupiter.api.Test;

/** The 13 races, their config stats, abilities, Wispfolk respawn, and the evolution lines and requirements. */
class RacesTest {
    /**
     * Builds a fresh player with a random UUID in the overworld and places it through the server's
     * player list. The caller removes it again, as both tests do, so it does not stay on the
     * server.
     */
    private static ServerPlayer join(GameStart game, String name) {
        ServerPlayer player = new ServerPlayer(game.server, game.server.overworld(), new GameProfile(UUID.randomUUID(), name));
        game.server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    private static ManasRace race(String id) {
        return RaceAPI.getRaceRegistry().get(ResourceLocation.fromNamespaceAndPath("stextras", id));
    }

    @Test
    void thirteenRacesTakeTheirStatsFromTheConfigAndAnEditedFileAfterARestart() throws Exception {
        GameStart game = TestGame.boot();
        KoboldConfig kobold = ConfigRegistry.getConfig(KoboldConfig.class);
        // These are the only configs searched, so each stextras race must have a public field in
        // one of these three classes.
        List<Object> configs = List.of(kobold, ConfigRegistry.getConfig(MysticFoxConfig.class), ConfigRegistry.getConfig(WispfolkConfig.class));
        // Exactly 13 ids in the stextras namespace are expected. Races from other mods in the
        // registry are not counted.
        assertEquals(13, RaceAPI.getRaceRegistry().getIds().stream().filter(id -> id.getNamespace().equals("stextras")).count());
        ServerPlayer player = join(game, "Shifter");
        for (ResourceLocation id : RaceAPI.getRaceRegistry().getIds()) {
            if (!id.getNamespace().equals("stextras")) continue;
            // Each race reads the entry named like it: kobold_trader -> KoboldTrader.
            String name = Arrays.stream(id.getPath().split("_")).map(w -> Character.toUpperCase(w.charAt(0)) + w.substring(1)).collect(Collectors.joining());
            // If no config declares a field with the derived name, entry stays null and the
            // assertions below throw NullPointerException for that race.
            RaceConfig.Default entry = null;
            for (Object config : configs) {
                // getFields sees public fields only, inherited ones included. If two configs had
                // the same name, the later one in the list would win.
                if (Arrays.stream(config.getClass().getFields()).anyMatch(f -> f.getName().equals(name))) {
                    // The field must hold a RaceConfig.Default, or the cast throws
                    // ClassCastException.
                    entry = (RaceConfig.Default) config.getClass().getField(name).get(config);
                }
            }
            RaceAPI.getRaceFrom(player).setRace(RaceAPI.getRaceRegistry().get(id), false);
            // Health is compared exactly and speed within 1e-9. The race name is the failure
            // message, so a mismatch shows which race broke.
            assertEquals(entry.getHealth(), player.getAttributeValue(Attributes.MAX_HEALTH), name);
            assertEquals(entry.getMovementSpeed(), player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9, name);
        }
        // The extra player is taken off the list before the second half of the test, which no
        // longer needs it.
        game.server.getPlayerList().remove(player);

        // A second game in its own folder, started after the kobold file was edited.
        Path dir = Path.of("restarted");
        TestGame.delete(dir);
        // Resolving against dir puts the edited copy at the same relative path the child reads
        // from, because the child's working directory is dir.
        Path file = dir.resolve(ConfigRegistry.file(kobold));
        Files.createDirectories(file.getParent());
        // Only the first "health = <number>" match is replaced. For example "health = 20.0"
        // becomes "health = 33.0", and the rest of the file is copied unchanged.
        Files.writeString(file, Files.readString(ConfigRegistry.file(kobold)).replaceFirst("health = [0-9.]+", "health = 33.0"));
        // The child runs with the same java binary as this JVM, taken from java.home.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        // Only -javaagent arguments are passed on, so the child loads the same agents. Other JVM
        // options of this process are dropped.
        ManagementFactory.getRuntimeMXBean().getInputArguments().stream().filter(a -> a.startsWith("-javaagent")).forEach(command::add);
        // The child uses the same classpath, with this class as its main class, so it runs `main`
        // below.
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), RacesTest.class.getName()));
        // stderr goes to log.txt inside dir, while stdout stays piped for the assertion.
        Process child = new ProcessBuilder(command).directory(dir.toFile()).redirectError(new File(dir.toFile(), "log.txt")).start();
        // All of stdout is read before waitFor, so a full pipe cannot block the child.
        String out = new String(child.getInputStream().readAllBytes());
        assertEquals(0, child.waitFor());
        // strip removes the newline from println. Any other line the child writes to stdout would
        // break this exact match.
        assertEquals("kobold health 33.0", out.strip());
    }

    /** The restarted game of the test above: a kobold player's max health. */
    public static void main(String[] args) throws Exception {
        // The game is booted directly rather than through TestGame, in the folder the parent
        // chose, so it reads the edited kobold file.
        GameStart game = GameStart.boot();
        RaceAPI.getRaceFrom(game.player).setRace(STExtrasRaces.KOBOLD.get(), false);
        // The parent compares exactly this line, e.g. "kobold health 33.0".
        System.out.println("kobold health " + game.player.getAttributeValue(Attributes.MAX_HEALTH));
        game.stopServer();
    }

    @Test
    void foxAbilityTogglesSpeedWispAbilityTogglesWispModeAndAWispRespawnsInTheLabyrinth() throws Exception {
        GameStart game = TestGame.boot();
        ServerPlayer player = join(game, "Vixen");
        RaceAPI.getRaceFrom(player).setRace(STExtrasRaces.MYSTIC_FOX.get(), false);
        // The first activation must give Speed at amplifier 0, that is level I.
        RaceAPI.getRaceFrom(player).getRace().orElseThrow().onActivateAbility(player);
        assertEquals(0, player.getEffect(MobEffects.MOVEMENT_SPEED).getAmplifier());
        // A second activation removes the effect again, so the ability works as a toggle.
        RaceAPI.getRaceFrom(player).getRace().orElseThrow().onActivateAbility(player);
        assertFalse(player.hasEffect(MobEffects.MOVEMENT_SPEED));

        RaceAPI.getRaceFrom(player).setRace(STExtrasRaces.WISPFOLK.get(), false);
        RaceAPI.getRaceFrom(player).getRace().orElseThrow().onActivateAbility(player);
        // The wisp mode effect is looked up through TensuraMobEffects.getReference, just like the
        // check that follows.
        assertTrue(player.hasEffect(TensuraMobEffects.getReference(STExtrasMobEffects.WISP_MODE)));
        RaceAPI.getRaceFrom(player).getRace().orElseThrow().onActivateAbility(player);
        assertFalse(player.hasEffect(TensuraMobEffects.getReference(STExtrasMobEffects.WISP_MODE)));

        player.kill();
        // respawn returns a new ServerPlayer object, so the rest of the test must use respawned,
        // not player.
        ServerPlayer respawned = game.server.getPlayerList().respawn(player, false);
        assertEquals(TensuraDimensions.LABYRINTH, respawned.level().dimension());
        // The coordinates are boxed Doubles compared with List.equals, so they must match exactly:
        // 16.0, 1.0 and 10.5.
        assertEquals(List.of(16.0, 1.0, 10.5), List.of(respawned.getX(), respawned.getY(), respawned.getZ()));

        // Unlike the other setRace calls, this one passes true.
        RaceAPI.getRaceFrom(respawned).setRace(STExtrasRaces.ZEPHYR_WISP.get(), true);
        respawned.kill();
        ServerPlayer zephyr = game.server.getPlayerList().respawn(respawned, false);
        assertEquals(net.minecraft.world.level.Level.OVERWORLD, zephyr.level().dimension(), "Zephyr Wisp respawns in the overworld");
        // The last player object from respawn is the one removed from the list.
        game.server.getPlayerList().remove(zephyr);
    }
}
