/*
 * Checks the client config and the loading overlay. The first test reads the generated
 * general.json, swaps it for a legacy client.json holding only enableLoadingScreen false, and
 * forces a re-read through restartClientConfig to check the migrated file and that the game's own
 * overlay comes back; finally writes {} and re-reads it so the defaults return. The second reloads
 * resources and renders frames until both GIF frame textures have been drawn or time runs out.
 */
package org.dorlanor.stextras;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import host.GameStart;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.resources.ResourceLocation;
import org.dorlanor.stextras.client.config.STExtrasClientConfig;
import org.dorlanor.stextras.client.loadingScreen.loadingScreen;
import org.junit.jupiter.api.Test;

/** The client config and the loading screen. */
class LoadingScreenTest {
    @Test
    void clientConfigIsWrittenWithDefaultsAndALegacyFileIsMigrated() throws Exception {
        Minecraft mc = TestGame.boot().client;
        Path dir = mc.gameDirectory.toPath().resolve("config/stextras");
        Path general = dir.resolve("client/general.json");
        Path legacy = dir.resolve("client.json");
        JsonObject screen = read(general).getAsJsonObject("loadingScreen");
        // Both loading-screen switches default to true in a freshly written file.
        assertTrue(screen.get("enabled").getAsBoolean() && screen.get("animatedBackground").getAsBoolean());

        Files.delete(general);
        Files.writeString(legacy, "{\"enableLoadingScreen\": false}");
        try {
            restartClientConfig(mc);
            JsonObject migrated = read(general);
            assertFalse(migrated.getAsJsonObject("loadingScreen").get("enabled").getAsBoolean());
            // The migration writes the flag as loadingScreen.enabled and drops the old flat key.
            assertFalse(migrated.has("enableLoadingScreen"));
            // Turned off, the game's own overlay draws again.
            mc.reloadResourcePacks();
            // The Mojang Studios logo texture in the frame shows that the game's own
            // LoadingOverlay is drawing.
            assertTrue(mc.renderFrame(0, 0).textures.contains(LoadingOverlay.MOJANG_STUDIOS_LOGO_LOCATION));
        } finally {
            mc.setOverlay(null);
            Files.deleteIfExists(legacy);
            // An empty object stands for every default, which the check after the block confirms
            // through the animated background switch.
            Files.writeString(general, "{}");
            restartClientConfig(mc);
        }
        assertTrue(STExtrasClientConfig.isAnimatedLoadingBackgroundEnabled(mc));
    }

    @Test
    void customOverlayRegistersItsTexturesAndPlaysTheGifFrames() throws Exception {
        Minecraft mc = TestGame.boot().client;
        mc.reloadResourcePacks();
        try {
            for (ResourceLocation texture : List.of(loadingScreen.MOJANGSTUDIOS, loadingScreen.LOGO_LIGHT, loadingScreen.IMAGE,
                    loadingScreen.PROGRESSBAR, loadingScreen.PROGRESSBAR_BACKGROUND)) {
                assertTrue(mc.getTextureManager().isLoaded(texture), texture.toString());
            }
            // The two frames of image.gif last 20 ms each; the decode runs off the render thread.
            List<ResourceLocation> frames = List.of(loadingScreen.IMAGE_ANIMATED.withSuffix("_frame0"),
                    loadingScreen.IMAGE_ANIMATED.withSuffix("_frame1"));
            Set<ResourceLocation> shown = new HashSet<>();
            long end = System.currentTimeMillis() + 1900;  // the overlay removes itself after two seconds
            // The loop ends as soon as both frames have been drawn, or when the time window runs
            // out.
            while (!shown.containsAll(frames) && System.currentTimeMillis() < end) {
                GuiGraphics frame = mc.renderFrame(0, 0);
                // Every frame must come from the custom overlay, so the game's logo never appears.
                assertFalse(frame.textures.contains(LoadingOverlay.MOJANG_STUDIOS_LOGO_LOCATION));
                assertTrue(frame.textures.containsAll(List.of(loadingScreen.LOGO_LIGHT, loadingScreen.PROGRESSBAR)));
                frame.textures.stream().filter(frames::contains).forEach(shown::add);
                // A 3 ms pause between renders lets the loop span the 20 ms frame changes.
                Thread.sleep(3);
            }
            assertEquals(Set.copyOf(frames), shown);
        } finally {
            mc.setOverlay(null);
        }
    }

    private static JsonObject read(Path file) throws Exception {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    /** The config is read once per client start; this makes the next use read the files again. */
    private static void restartClientConfig(Minecraft mc) throws Exception {
        // loaded is a static field, so setBoolean takes null as its target; clearing it makes
        // init() read the files again.
        Field loaded = STExtrasClientConfig.class.getDeclaredField("loaded");
        loaded.setAccessible(true);
        loaded.setBoolean(null, false);
        STExtrasClientConfig.init(mc);
    }
}
