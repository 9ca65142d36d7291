/*
 * Is the base of the command and quest test classes. One booted game is shared through a static
 * field, and the pack files are written before each subclass runs and removed after it. The type
 * helper sends a chat line and returns the replies as plain letters, which lets subclasses compare
 * replies whose text is drawn in small capitals. Quest ids are the namespace plus the pack path
 * with its slashes turned into underscores, which is what the id helper builds.
 */
package org.dorlanor.stextras;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import host.GameStart;
import net.minecraft.resources.ResourceLocation;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;
import org.dorlanor.stextras.utils.TextUtil;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * Base of the command and quest tests: the quest data pack they share (namespace {@code cmdtest}):
 * a daily, a weekly, a required/1, a repeatable quest, a race pack and one invalid file. Written
 * into the test world's datapacks folder and loaded by a typed /reload before the class; removed
 * the same way after it, with the player's state of those quests.
 */
abstract class QuestPack {
    static final String NS = "cmdtest";
    /**
     * A relative path, so the pack lands in the world folder under the working directory the test
     * game runs in.
     */
    static final Path DIR = Path.of("world", "datapacks", "cmdtest_pack");
    /**
     * Keys are paths under st_quests. In the tests, the first segment gives the category, the
     * second the rarity, and a number after required gives the prestige. The broken entry uses an
     * unsupported creator so that the loader's skipping of invalid files can be checked. The
     * zombie quest's reward command targets the second player created in QuestPackTest.
     */
    static final Map<String, String> FILES = Map.of(
            "daily/novice/zombies", """
                    {"name": "Zombie Hunt", "creator": "kill", "type": "minecraft:zombie", "amount": 3,
                     "rewards": {"xp": 10, "re": 20, "items": [{"id": "minecraft:diamond", "count": 2}],
                                 "commands": ["stextras player soulgrade add 3 Alex"]}}""",
            "weekly/adept/stone", """
                    {"name": "Stone Breaker", "creator": "mine", "type": "minecraft:stone", "amount": 64, "rewards": {"re": 50}}""",
            "required/1/novice/iron", """
                    {"name": "Iron Seeker", "creator": "mine", "type": "minecraft:iron_ore", "amount": 5, "rewards": {"re": 10}}""",
            "repeatable/novice/cows", """
                    {"name": "Cow Breeder", "creator": "breed", "type": "minecraft:cow", "amount": 2, "cooldown": 3600}""",
            "race_prestige/stextras_divine_kobold", """
                    {"race_id": "stextras:divine_kobold", "soul_grade": 30,
                     "start_message": {"title": "Trial Begins", "chat": "Hunt for the pack."},
                     "quests": [{"creator": "kill", "type": "minecraft:zombie", "amount": 5},
                                {"name": "Pig Friend", "creator": "breed", "type": "minecraft:pig", "amount": 1}]}""",
            "daily/novice/broken", """
                    {"name": "Broken", "creator": "fly", "type": "minecraft:zombie", "amount": 1}""");

    static GameStart game;

    @BeforeAll
    static void install() throws Exception {
        game = TestGame.boot();
        for (Map.Entry<String, String> file : FILES.entrySet()) {
            Path path = DIR.resolve("data/" + NS + "/st_quests/" + file.getKey() + ".json");
            Files.createDirectories(path.getParent());
            Files.writeString(path, file.getValue());
        }
        // The typed reload loads the new files, so they are registered before any test in the
        // subclass runs.
        game.type("/reload");
    }

    @AfterAll
    static void uninstall() throws IOException {
        STExtrasQuestStorage store = STExtarsStorage.quests(game.player);
        // The ids are collected with toList first, because resetQuest changes the same active and
        // completed sets the stream reads from.
        Stream.concat(store.activeAll().stream(), store.completedAll().stream()).filter(id -> id.getNamespace().equals(NS))
                .toList().forEach(store::resetQuest);
        // The reload after the delete removes the pack's quests from the registry for later test
        // classes.
        TestGame.delete(DIR);
        game.type("/reload");
    }

    static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(NS, path);
    }

    static void assertHas(String reply, String... parts) {
        for (String part : parts) {
            // The message is built lazily, and it shows the whole reply when a part is missing.
            assertTrue(reply.contains(part), () -> "expected '" + part + "' in:\n" + reply);
        }
    }

    /** Runs a typed line and returns what the player received, small capitals read back as letters. */
    static String type(String line) {
        List<String> lines = game.type(line);
        // The small capitals alphabet, in order. A character found at index i is mapped back to
        // 'a' + i: the small capital k, at index 10, becomes 'k'. Characters not in it pass
        // through unchanged.
        String small = TextUtil.toSmallCaps("abcdefghijklmnopqrstuvwxyz");
        return lines.stream().map(l -> {
            StringBuilder out = new StringBuilder(l.length());
            for (char c : l.toCharArray()) {
                int i = small.indexOf(c);
                out.append(i >= 0 ? (char) ('a' + i) : c);
            }
            return out.toString();
        }).collect(Collectors.joining("\n"));
    }
}
