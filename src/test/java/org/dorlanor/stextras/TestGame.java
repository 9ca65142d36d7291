/*
 * Hands each test the booted game, deleting the world and config folders only on the first boot in
 * the JVM and marking three optional mods as loaded on every call.
 */
package org.dorlanor.stextras;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import dev.architectury.platform.Platform;
import host.GameStart;

/** Boots the game once per test JVM on a fresh world and fresh configs, with the optional mods loaded. */
final class TestGame {
    private static boolean cleaned;

    private TestGame() {
    }

    /**
     * Synchronized together with the cleaned flag, so two tests booting at once still delete the
     * folders only once.
     */
    static synchronized GameStart boot() throws Exception {
        if (!cleaned) {
            cleaned = true;
            delete(Path.of("world"));
            delete(Path.of("config"));
        }
        Platform.LOADED_MODS.addAll(List.of("ftbquests", "lootr", "openpartiesandclaims"));
        return GameStart.boot();
    }

    /**
     * Deleting in reverse path order removes each file before the directory holding it; a path
     * that does not exist is left alone.
     */
    static void delete(Path path) throws IOException {
        if (Files.exists(path)) {
            try (Stream<Path> files = Files.walk(path)) {
                for (Path file : files.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(file);
                }
            }
        }
    }
}
