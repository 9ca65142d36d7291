/*
 * Lazily loads a JSON client config under the game directory and answers loading-screen toggles
 * from it. Each public query first calls ensureLoaded. On the first call with a non-null
 * Minecraft, ensureLoaded reads the current file, falls back to the legacy file, normalizes the
 * result and writes it back to the current path. Until that happens, queries answer from the
 * in-memory defaults.
 */
package org.dorlanor.stextras.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

import org.dorlanor.stextras.Stextras;

public final class STExtrasClientConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Object LOCK = new Object();

    private static ConfigData data = new ConfigData();
    private static boolean loaded;

    private STExtrasClientConfig() {
    }

    public static void init(Minecraft minecraft) {
        ensureLoaded(minecraft);
    }

    public static boolean isLoadingScreenEnabled(Minecraft minecraft) {
        ensureLoaded(minecraft);
        return data.loadingScreen != null && data.loadingScreen.enabled;
    }

    public static boolean isAnimatedLoadingBackgroundEnabled(Minecraft minecraft) {
        ensureLoaded(minecraft);
        // The animated background counts as on only while the loading screen itself is enabled.
        return data.loadingScreen != null && data.loadingScreen.enabled && data.loadingScreen.animatedBackground;
    }

    private static void ensureLoaded(Minecraft minecraft) {
        // A null Minecraft returns without setting loaded, so a later call with a real instance
        // still loads; loaded is checked again under the lock because two threads can both pass
        // this first check.
        if (loaded || minecraft == null) {
            return;
        }

        synchronized (LOCK) {
            if (loaded) {
                return;
            }

            Path path = configPath(minecraft);
            ConfigData loadedData = readConfig(path);
            if (loadedData == null) {
                // The legacy file is read only when the current file is missing or unreadable, and
                // its content is then saved at the current path below.
                loadedData = readConfig(legacyConfigPath(minecraft));
            }
            if (loadedData != null) {
                // If neither file yields data, the defaults already in data stay in use.
                data = loadedData;
            }

            normalize(data);
            // Written every time loading finishes, so a missing file is created with defaults and
            // a legacy or old-format file is rewritten in the current layout; a failed write is
            // only logged and loaded is still set.
            writeConfig(path, data);
            loaded = true;
        }
    }

    private static ConfigData readConfig(Path path) {
        if (!Files.exists(path)) {
            return null;
        }

        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            ConfigData loadedData = GSON.fromJson(reader, ConfigData.class);
            // Gson returns null for an empty file, which is treated as default settings rather
            // than a failure.
            return loadedData == null ? new ConfigData() : loadedData;
        } catch (IOException | JsonParseException e) {
            Stextras.LOGGER.warn("Failed to read client config at {}", path, e);
            // Null tells the caller to try the legacy file.
            return null;
        }
    }

    private static void writeConfig(Path path, ConfigData config) {
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(config, writer);
            }
        } catch (IOException e) {
            Stextras.LOGGER.warn("Failed to write client config at {}", path, e);
        }
    }

    private static Path configPath(Minecraft minecraft) {
        return minecraft.gameDirectory.toPath().resolve("config")
                .resolve("stextras").resolve("client").resolve("general.json");
    }

    private static Path legacyConfigPath(Minecraft minecraft) {
        return minecraft.gameDirectory.toPath().resolve("config")
                .resolve("stextras").resolve("client.json");
    }

    private static void normalize(ConfigData config) {
        // A file containing "loadingScreen": null leaves this field null, so it is replaced with
        // defaults.
        if (config.loadingScreen == null) {
            config.loadingScreen = new LoadingScreenConfig();
        }
        // Migrates the old top-level flag: {"enableLoadingScreen": false} becomes
        // loadingScreen.enabled = false, and nulling the old field makes Gson leave it out of the
        // written file.
        if (config.enableLoadingScreen != null) {
            config.loadingScreen.enabled = config.enableLoadingScreen;
            config.enableLoadingScreen = null;
        }
    }

    private static final class ConfigData {
        private LoadingScreenConfig loadingScreen = new LoadingScreenConfig();
        private Boolean enableLoadingScreen;
    }

    private static final class LoadingScreenConfig {
        private boolean enabled = true;
        private boolean animatedBackground = true;
    }
}
