package org.dorlanor.stextras;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlParser;
import org.dorlanor.stextras.utils.TextUtil;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The config files, through the start run twice in its own folder, as a user starts the game twice. */
class ConfigFilesTest {
    static final List<String> FILES = List.of("general_config", "prestige_config", "skill_lock_config",
            "internal/tensura_config_patcher_state", "ability/skill/intrinsic_config", "ability/skill/extra_config",
            "ability/skill/unique_config", "race/kobold_config", "race/mystic_fox_config", "race/wispfolk_config");

    /** Runs the start in {@code dir} with these chat lines and returns what the player received. */
    static String start(Path dir, String input) throws Exception {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        ManagementFactory.getRuntimeMXBean().getInputArguments().stream().filter(a -> a.startsWith("-javaagent:")).forEach(command::add);
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), "host.GameStart"));
        Process process = new ProcessBuilder(command).directory(dir.toFile())
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        process.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
        process.getOutputStream().close();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(60, TimeUnit.SECONDS) && process.exitValue() == 0, out);
        return out;
    }

    static CommentedConfig toml(Path file) throws Exception {
        return new TomlParser().parse(Files.readString(file));
    }

    @Test
    void configsAreWrittenReadBackAndThePatcherKeepsRemovedIdsOut(@TempDir Path dir) throws Exception {
        start(dir, "");
        Path config = dir.resolve("config");
        for (String name : FILES) {
            assertTrue(Files.isRegularFile(config.resolve("stextras/" + name + ".toml")), name);
        }
        assertEquals(30000L, ((Number) toml(config.resolve("stextras/general_config.toml")).get("versionCheckTimeOut")).longValue());
        Path tensura = config.resolve("tensura/reincarnation_config.toml");
        CommentedConfig reincarnation = toml(tensura);
        List<String> races = List.of("stextras:kobold", "stextras:wispfolk", "stextras:mystic_fox");
        assertTrue(reincarnation.<List<String>>get("Races.startingRaces").containsAll(races));
        assertTrue(reincarnation.<List<String>>get("Races.randomRaces").containsAll(races));
        assertTrue(reincarnation.<List<String>>get("Skills.startingSkills").contains("stextras:imitator"));

        // The user edits a value and takes a race out of the starting list.
        Path prestige = config.resolve("stextras/prestige_config.toml");
        Files.writeString(prestige, Files.readString(prestige)
                .replace("overrideSoulGradeLevels = false", "overrideSoulGradeLevels = true")
                .replace("soulGradeLevelThresholds = [20, 40, 60, 80, 100, 120]", "soulGradeLevelThresholds = [7, 14, 21, 28, 35, 42]"));
        Files.writeString(tensura, Files.readString(tensura).replaceFirst("\"stextras:kobold\", ", ""));

        String out = start(dir, "/stextras debug soulgrade-levels\n");
        assertTrue(out.contains(TextUtil.toSmallCaps("override enabled") + ": true"), out);
        assertTrue(out.contains(TextUtil.toSmallCaps("level 6") + ": 42"), out);
        reincarnation = toml(tensura);
        assertEquals(List.of("stextras:wispfolk", "stextras:mystic_fox"),
                reincarnation.<List<String>>get("Races.startingRaces").stream().filter(id -> id.startsWith("stextras:")).toList());
        assertTrue(reincarnation.<List<String>>get("Races.randomRaces").contains("stextras:kobold"));
        assertEquals(List.of("stextras:kobold"),
                toml(config.resolve("stextras/internal/tensura_config_patcher_state.toml")).get("startingRaces.optOut"));
    }
}
