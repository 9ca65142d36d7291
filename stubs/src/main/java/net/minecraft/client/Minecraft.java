/* Stand-in for Minecraft's Minecraft client class (host, not the real game): the single client of the JVM, without a window or
   pixels. Holds the local player and client level, the screen (setScreen runs init) and overlay, font, textures and assets
   (read from assets/<ns>/<path> on the class path), sounds (recorded), a task queue, and the single-player server. A frame
   (renderFrame) draws the overlay or the screen into a recording GuiGraphics and runs the level-render listeners and the
   first-person overlay pass; click and type feed input to the screen. */
package net.minecraft.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ScreenEffectRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ReloadInstance;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    public static final boolean ON_OSX = System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("mac");
    private static Minecraft instance;
    public final File gameDirectory;
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer();
    /** Run once a frame with the main camera while a level is shown (the host's level-render stage). */
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public Screen screen;
    /** Third-person view (the camera is detached from the player). */
    public boolean detachedCamera;
    private Overlay overlay;
    private final Window window = new Window(854, 480, 2.0D);
    private final SoundManager soundManager = new SoundManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread thread = Thread.currentThread();
    private ResourceManager resourceManager;
    private TextureManager textureManager;
    private IntegratedServer singleplayerServer;

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    /** The client; made on first use with the working directory as game directory. */
    public static synchronized Minecraft getInstance() {
        // The client is built here on first use, unlike Minecraft, whose getInstance only returns
        // the client made at startup.
        if (instance == null) {
            new Minecraft(new File(System.getProperty("user.dir", ".")));
        }
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public ResourceManager getResourceManager() {
        if (resourceManager == null) {
            resourceManager = new MultiPackResourceManager(PackType.CLIENT_RESOURCES, List.of());
        }
        return resourceManager;
    }

    public TextureManager getTextureManager() {
        if (textureManager == null) {
            textureManager = new TextureManager(getResourceManager());
        }
        return textureManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    /** Rereads the assets and shows the loading overlay until the (already finished) reload has faded out. */
    public void reloadResourcePacks() {
        resourceManager = new MultiPackResourceManager(PackType.CLIENT_RESOURCES, List.of());
        textureManager = null;
        LoadingOverlay.registerTextures(this);
        // This reload is finished at once, unlike Minecraft, whose resource reload runs in the
        // background and reports its progress.
        ReloadInstance done = new ReloadInstance() {
            @Override
            public float getActualProgress() {
                return 1.0F;
            }

            @Override
            public boolean isDone() {
                return true;
            }

            @Override
            public void checkExceptions() {
            }
        };
        setOverlay(new LoadingOverlay(this, done, error -> error.ifPresent(Throwable::printStackTrace), false));
    }

    public void setOverlay(Overlay overlay) {
        this.overlay = overlay;
    }

    public void setScreen(Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        this.screen = screen;
        // A null screen stays null here, unlike Minecraft, which puts up the title screen when no
        // level is loaded.
        if (screen != null) {
            screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public boolean hasSingleplayerServer() {
        return singleplayerServer != null;
    }

    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public void setSingleplayerServer(IntegratedServer server) {
        this.singleplayerServer = server;
    }

    /** Puts the local player (same profile as the server's) into a client level of the dimension (a view of the integrated server's level). */
    public LocalPlayer logIn(GameProfile profile, ResourceKey<Level> dimension) {
        level = new ClientLevel(dimension, singleplayerServer != null ? singleplayerServer.getLevel(dimension) : null);
        player = new LocalPlayer(this, level, profile);
        gameMode = new MultiPlayerGameMode(this);
        return player;
    }

    public void clearClientLevel() {
        setScreen(null);
        player = null;
        level = null;
        gameMode = null;
    }

    public boolean isSameThread() {
        return Thread.currentThread() == thread;
    }

    /** Runs the task now on the client thread, else queues it for the next tick or frame. */
    public void execute(Runnable task) {
        if (isSameThread()) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    public void tick() {
        runAllTasks();
        if (screen != null) {
            screen.tick();
        }
    }

    /** One frame: queued tasks, the level stage, the first-person overlays, then the overlay or the screen with its tooltip. */
    public GuiGraphics renderFrame(int mouseX, int mouseY) {
        runAllTasks();
        GuiGraphics graphics = new GuiGraphics(this);
        if (player != null && level != null) {
            Camera camera = gameRenderer.getMainCamera();
            camera.setup(player, detachedCamera);
            for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
                NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, camera));
            }
            ScreenEffectRenderer.renderScreenEffect(this, new PoseStack());
        }
        if (overlay != null) {
            overlay.render(graphics, mouseX, mouseY, 0.0F);
        } else if (screen != null) {
            screen.renderWithTooltip(graphics, mouseX, mouseY, 0.0F);
        }
        return graphics;
    }

    /** A left click (press and release) on the screen. */
    public boolean click(double mouseX, double mouseY) {
        if (screen == null) {
            return false;
        }
        Screen target = screen;
        boolean handled = target.mouseClicked(mouseX, mouseY, 0);
        target.mouseReleased(mouseX, mouseY, 0);
        return handled;
    }

    /**
     * Types the text character by character: each key press goes to the screen (a letter's or
     * digit's key code is its upper-case character), then the character to its focused element.
     */
    public void type(String text) {
        for (char c : text.toCharArray()) {
            if (screen != null) {
                screen.keyPressed(Character.toUpperCase(c), 0, 0);
            }
            if (screen != null) {
                screen.charTyped(c, 0);
            }
        }
    }
}
