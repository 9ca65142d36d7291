/*
 * Writes the shared quest data pack into the world directory and reloads the server, at most once
 * per test run because of the static installed flag. install is synchronized, so two tests calling
 * it together cannot write the files or reload twice.
 */
package org.dorlanor.stextras;

import java.nio.file.Files;
import java.nio.file.Path;

import host.GameStart;

/** The data pack these tests share: four daily, four weekly and one repeatable quest (namespace stxp). */
final class PersistPack {
    /**
     * Static, so it stays set for every test class that runs in the same JVM.
     */
    private static boolean installed;

    private PersistPack() {
    }

    static synchronized void install(GameStart game) throws Exception {
        if (installed) return;
        Path quests = game.worldDir.resolve("datapacks/stx_persist/data/stxp/st_quests");
        for (String cat : new String[] {"daily", "weekly"}) {
            for (String n : new String[] {"a", "b", "c", "d"}) {
                // Each daily and weekly quest asks for 3 zombie kills and carries one tag joined
                // from category and letter, such as "dailya".
                write(quests.resolve(cat + "/novice/" + n + ".json"),
                        "{\"name\":\"" + cat + " " + n + "\",\"creator\":\"kill\",\"type\":\"minecraft:zombie\",\"amount\":3,\"tags\":[\"" + cat + n + "\"]}");
            }
        }
        // The repeatable quest asks for 2 cows and has a cooldown of 600.
        write(quests.resolve("repeatable/novice/cows.json"),
                "{\"name\":\"Cows\",\"creator\":\"kill\",\"type\":\"minecraft:cow\",\"amount\":2,\"cooldown\":600}");
        game.type("/reload");
        // Set only after the reload succeeds, so an exception leaves it false and the next call
        // tries again.
        installed = true;
    }

    private static void write(Path file, String json) throws Exception {
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
    }
}
