/* Stand-in for Minecraft's LoadingOverlay (host, not the real game): the resource-reload overlay. Fades in, eases the shown
   progress toward the reload's, reports the reload's end (or error) once, then fades out over two seconds and removes itself. */
package net.minecraft.client.gui.screens;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.SimpleTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ReloadInstance;

public class LoadingOverlay extends Overlay {
    public static final ResourceLocation MOJANG_STUDIOS_LOGO_LOCATION = ResourceLocation.withDefaultNamespace("textures/gui/title/mojangstudios.png");
    /**
     * The background is always this red here, unlike Minecraft, which uses black when its
     * monochrome logo option is on.
     */
    private static final int BRAND_BACKGROUND = 0xFFEF323D;
    private final Minecraft minecraft;
    private final ReloadInstance reload;
    private final Consumer<Optional<Throwable>> onFinish;
    private final boolean fadeIn;
    private float currentProgress;
    private long fadeOutStart = -1L;
    private long fadeInStart = -1L;

    public LoadingOverlay(Minecraft minecraft, ReloadInstance reload, Consumer<Optional<Throwable>> onFinish, boolean fadeIn) {
        this.minecraft = minecraft;
        this.reload = reload;
        this.onFinish = onFinish;
        this.fadeIn = fadeIn;
    }

    public static void registerTextures(Minecraft minecraft) {
        minecraft.getTextureManager().register(MOJANG_STUDIOS_LOGO_LOCATION, new SimpleTexture(MOJANG_STUDIOS_LOGO_LOCATION));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int width = graphics.guiWidth();
        int height = graphics.guiHeight();
        long millis = Util.getMillis();
        if (fadeIn && fadeInStart == -1L) {
            fadeInStart = millis;
        }
        float fadeOutTime = fadeOutStart > -1L ? (float) (millis - fadeOutStart) / 1000.0F : -1.0F;
        float fadeInTime = fadeInStart > -1L ? (float) (millis - fadeInStart) / 500.0F : -1.0F;
        float alpha;
        if (fadeOutTime >= 1.0F) {
            if (minecraft.screen != null) {
                minecraft.screen.render(graphics, 0, 0, partialTick);
            }
            alpha = 1.0F - clamp(fadeOutTime - 1.0F);
        } else if (fadeIn) {
            if (minecraft.screen != null && fadeInTime < 1.0F) {
                minecraft.screen.render(graphics, mouseX, mouseY, partialTick);
            }
            alpha = clamp(fadeInTime);
        } else {
            alpha = 1.0F;
        }
        graphics.fill(RenderType.guiOverlay(), 0, 0, width, height, BRAND_BACKGROUND & 0xFFFFFF | Math.round(alpha * 255.0F) << 24);
        int logoSize = (int) (Math.min(width * 0.75D, height) * 0.25D);
        // One blit of the texture's upper half fills the whole logo area, where Minecraft draws
        // two halves side by side.
        graphics.blit(MOJANG_STUDIOS_LOGO_LOCATION, width / 2 - logoSize * 2, height / 2 - logoSize / 2, logoSize * 4, logoSize,
                0.0F, 0.0F, 120, 60, 120, 120);
        currentProgress = clamp(currentProgress * 0.95F + reload.getActualProgress() * 0.050000012F);
        if (fadeOutTime < 1.0F) {
            int barY = (int) (height * 0.8325D);
            int barWidth = (int) (Math.min(width * 0.75D, height) * 0.25D * 4.0D);
            int filled = (int) Math.ceil((barWidth - 2) * currentProgress);
            // The bar is one plain white fill with no outline or fade, unlike Minecraft's framed
            // bar that fades with the overlay.
            graphics.fill(width / 2 - barWidth / 2, barY - 5, width / 2 - barWidth / 2 + filled, barY + 5, -1);
        }
        if (fadeOutTime >= 2.0F) {
            minecraft.setOverlay(null);
        }
        if (fadeOutStart == -1L && reload.isDone() && (!fadeIn || fadeInTime >= 2.0F)) {
            try {
                reload.checkExceptions();
                onFinish.accept(Optional.empty());
            } catch (Throwable t) {
                onFinish.accept(Optional.of(t));
            }
            fadeOutStart = Util.getMillis();
            if (minecraft.screen != null) {
                minecraft.screen.init(minecraft, width, height);
            }
        }
    }

    private static float clamp(float v) {
        return v < 0.0F ? 0.0F : Math.min(v, 1.0F);
    }
}
