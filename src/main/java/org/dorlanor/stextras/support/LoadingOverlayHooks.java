/*
 * Replaces the loading overlay's texture setup and per-frame drawing when the client config
 * enables the custom loading screen; both hooks receive a Mixin CallbackInfo and cancel it only in
 * that case. injectTextures records the texture locations, registers the static images and starts
 * an asynchronous decode of the animated background. injectRender then runs each frame. It swaps
 * in the decoded GIF once it is ready, and draws the fades, background, smoothed progress bar and
 * logo. It also hands the reload result to the finish callback. The two hooks share static fields,
 * and overlay state comes through the Access interface.
 */
package org.dorlanor.stextras.support;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.function.Consumer;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ReloadInstance;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;

import org.dorlanor.stextras.Stextras;
import org.dorlanor.stextras.client.config.STExtrasClientConfig;
import org.dorlanor.stextras.client.loadingScreen.loadingScreen;
import org.dorlanor.stextras.client.loadingScreen.texture.GifTextureRenderer;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class LoadingOverlayHooks {

    private LoadingOverlayHooks() {
    }

    /**
     * Returns before cancelling when the custom screen is disabled, so the original texture setup
     * still runs. Otherwise it discards any previous background GIF renderer, pending decode and
     * failure mark, so each call starts the animated background afresh. It then records the
     * texture locations the drawing methods read.
     */
    public static void injectTextures(Minecraft mc, CallbackInfo ci) {
        if (!STExtrasClientConfig.isLoadingScreenEnabled(mc)) {
            return;
        }

        releaseRenderer(backgroundGifRenderer);
        backgroundGifRenderer = null;
        backgroundGifFuture = null;
        backgroundGifFailed = false;

        aspect1To1Texture = loadingScreen.LOGO_LIGHT;
        mojangLogo = loadingScreen.MOJANGSTUDIOS;
        customProgressBarTexture = loadingScreen.PROGRESSBAR;
        customProgressBarBackgroundTexture = loadingScreen.PROGRESSBAR_BACKGROUND;
        backgroundTexture = loadingScreen.IMAGE;
        animatedBackgroundTexture = loadingScreen.IMAGE_ANIMATED;

        registerImmediateTexture(mc, mojangLogo);

        // A logo path ending in .gif is drawn frame by frame through logoGifRenderer; any other
        // path is loaded as one static texture, which renderLogo uses whenever logoGifRenderer is
        // null.
        if (aspect1To1Texture.getPath().endsWith(".gif")) {
            logoGifRenderer = new GifTextureRenderer(aspect1To1Texture, mc);
            logoGifRenderer.registerFrames();
        } else {
            registerImmediateTexture(mc, aspect1To1Texture);
        }

        // The static background is registered even when the animated one is enabled, because
        // injectRender draws it until the GIF decode has been promoted, and keeps drawing it if
        // the decode fails.
        registerImmediateTexture(mc, backgroundTexture);
        if (shouldRenderAnimatedBackground(mc)) {
            startBackgroundGifLoad(mc);
        }
        registerImmediateTexture(mc, customProgressBarTexture);
        registerImmediateTexture(mc, customProgressBarBackgroundTexture);

        // Cancelling the Mixin callback stops the injected method's original body from running
        // after this setup.
        ci.cancel();
    }

    /**
     * Does nothing while a decode is in flight, after a failure, or without a location, so
     * repeated calls never start duplicate decodes. A failure blocks new decodes until
     * injectTextures clears the flag.
     */
    private static void startBackgroundGifLoad(Minecraft minecraft) {
        if (backgroundGifFuture != null || backgroundGifFailed || animatedBackgroundTexture == null) {
            return;
        }

        backgroundGifFuture = GifTextureRenderer.decodeAsync(animatedBackgroundTexture, minecraft);
    }

    /**
     * Polled every frame from injectRender, it acts only once the future has completed and no
     * renderer exists yet. join on a completed future returns at once instead of stalling the
     * frame, and a decode error arrives as a CompletionException whose cause is logged. The
     * finally block drops the future in every case, so a failed decode is not retried and a
     * successful one is not rebuilt.
     */
    private static void tryPromoteBackgroundGif(Minecraft minecraft) {
        if (backgroundGifRenderer != null || backgroundGifFuture == null || !backgroundGifFuture.isDone()) {
            return;
        }

        try {
            backgroundGifRenderer = GifTextureRenderer.fromDecoded(backgroundGifFuture.join(), minecraft);
        } catch (CompletionException e) {
            backgroundGifFailed = true;
            Stextras.LOGGER.error("Failed to prepare animated loading background {}", animatedBackgroundTexture, e.getCause());
        } finally {
            backgroundGifFuture = null;
        }
    }

    private static void releaseRenderer(GifTextureRenderer renderer) {
        if (renderer != null) {
            renderer.unloadAll();
        }
    }

    /**
     * Reads and decodes the image synchronously and registers it under its own location, so later
     * blits by that location find it. A missing resource only prints a message, and an IOException
     * only prints its trace; in both cases nothing is registered and loading carries on.
     */
    private static void registerImmediateTexture(Minecraft mc, ResourceLocation location) {
        try {
            Optional<Resource> resource = mc.getResourceManager().getResource(location);
            if (resource.isPresent()) {
                try (InputStream is = resource.get().open()) {
                    NativeImage image = NativeImage.read(is);
                    mc.getTextureManager().register(location, new DynamicTexture(image));
                }
            } else {
                System.err.println("StExtras: Could not find texture " + location);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelling right after the config check means the original render never runs while the
     * feature is on; from then on the Access timestamps drive the fades, the progress bar and the
     * hand-off to onFinish.
     */
    public static void injectRender(Access access, GuiGraphics gfx, int mouseX, int mouseY, float partialTicks, CallbackInfo ci) {
        if (!STExtrasClientConfig.isLoadingScreenEnabled(access.stextras$getMinecraft())) {
            return;
        }

        ci.cancel();
        boolean renderAnimatedBackground = shouldRenderAnimatedBackground(access.stextras$getMinecraft());
        if (renderAnimatedBackground) {
            tryPromoteBackgroundGif(access.stextras$getMinecraft());
        }

        int width = gfx.guiWidth();
        int height = gfx.guiHeight();
        long millis = Util.getMillis();

        // The fade-in start is set on the first frame that sees fade-in requested, so fadeInTime
        // counts from when drawing actually began.
        if (access.stextras$isFadeIn() && access.stextras$getFadeInStart() == -1L) {
            access.stextras$setFadeInStart(millis);
        }

        // Both timers are -1 until started. fadeOutTime is in seconds, while fadeInTime divides by
        // 500, so it reaches 1 after half a second and 2 after one second.
        float fadeOutTime = access.stextras$getFadeOutStart() > -1L ? (millis - access.stextras$getFadeOutStart()) / 1000.0F : -1.0F;
        float fadeInTime = access.stextras$getFadeInStart() > -1L ? (millis - access.stextras$getFadeInStart()) / 500.0F : -1.0F;
        float timedAlpha;

        // During fade-out the underlying screen is drawn first and the fill fades over the second
        // second: at fadeOutTime 1.5 the alpha is ceil(0.5 * 255) = 128 and timedAlpha is 0.5; at
        // 2.0 both reach zero.
        if (fadeOutTime >= 1.0F) {
            if (access.stextras$getMinecraft().screen != null) {
                access.stextras$getMinecraft().screen.render(gfx, mouseX, mouseY, partialTicks);
            }
            int alpha = Mth.ceil((1.0F - Mth.clamp(fadeOutTime - 1.0F, 0.0F, 1.0F)) * 255.0F);
            gfx.fill(RenderType.guiOverlay(), 0, 0, width, height, changeAlpha(getBGColor(renderAnimatedBackground), alpha));
            timedAlpha = 1.0F - Mth.clamp(fadeOutTime - 1.0F, 0.0F, 1.0F);
        } else if (access.stextras$isFadeIn()) {
            if (access.stextras$getMinecraft().screen != null && fadeInTime < 1.0F) {
                access.stextras$getMinecraft().screen.render(gfx, mouseX, mouseY, partialTicks);
            }
            int alpha = Mth.ceil(Mth.clamp(fadeInTime, 0.15D, 1.0D) * 255.0D);
            gfx.fill(RenderType.guiOverlay(), 0, 0, width, height, changeAlpha(getBGColor(renderAnimatedBackground), alpha));
            timedAlpha = Mth.clamp(fadeInTime, 0.0F, 1.0F);
        } else {
            int color = getBGColor(renderAnimatedBackground);
            float r = (color >> 16 & 0xFF) / 255.0F;
            float g = (color >> 8 & 0xFF) / 255.0F;
            float b = (color & 0xFF) / 255.0F;
            GlStateManager._clearColor(r, g, b, 1.0F);
            GlStateManager._clear(16384, Minecraft.ON_OSX);
            timedAlpha = 1.0F;
        }

        // The static background stays in use until tryPromoteBackgroundGif has built the animated
        // renderer.
        if (backgroundGifRenderer != null) {
            backgroundGifRenderer.renderNextFrame(gfx, width, height, timedAlpha);
        } else {
            renderStaticBackground(gfx, width, height, timedAlpha);
        }

        // scale times 4 is just min(width * 0.75, height), which gives the bar's centred width.
        // For example, a 480 by 270 GUI gives min(360, 270) = 270, a bar from x 105 to 375, and
        // barY = (int) 224.775 = 224.
        double scale = Math.min(width * 0.75D, height) * 0.25D;
        double scaledSize = scale * 4.0D;
        int barHalfWidth = (int) (scaledSize * 0.5D);
        int barY = (int) (height * 0.8325D);

        float actualProgress = access.stextras$getReload().getActualProgress();
        // Each frame moves the shown progress about 5% of the way toward the reload's real
        // progress, clamped to 0..1, so the bar glides instead of jumping.
        access.stextras$setCurrentProgress(Mth.clamp(access.stextras$getCurrentProgress() * 0.95F + actualProgress * 0.050000012F, 0.0F, 1.0F));

        // Before fade-out, fadeOutTime is -1, which clamps to full opacity. The bar fades during
        // the first second of fade-out and is not drawn after that.
        if (fadeOutTime < 1.0F) {
            drawProgressBar(access, gfx, width / 2 - barHalfWidth, barY - 5, width / 2 + barHalfWidth, barY + 5, 1.0F - Mth.clamp(fadeOutTime, 0.0F, 1.0F));
        }

        renderLogo(gfx, timedAlpha);

        // Two seconds after fade-out starts, the overlay is removed; by then the fill and logo
        // have reached zero alpha.
        if (fadeOutTime >= 2.0F) {
            access.stextras$getMinecraft().setOverlay(null);
        }

        // Runs only while the fade-out start is unset, and setting it just below stops this from
        // repeating. With fade-in it also waits until fadeInTime reaches 2. checkExceptions
        // rethrows any reload failure, which onFinish receives as a present Optional instead of an
        // empty one. The screen is then re-initialised at the current GUI size.
        if (access.stextras$getFadeOutStart() == -1L && access.stextras$getReload().isDone() && (!access.stextras$isFadeIn() || fadeInTime >= 2.0F)) {
            try {
                access.stextras$getReload().checkExceptions();
                access.stextras$getOnFinish().accept(Optional.empty());
            } catch (Throwable t) {
                access.stextras$getOnFinish().accept(Optional.of(t));
            }

            access.stextras$setFadeOutStart(Util.getMillis());
            if (access.stextras$getMinecraft().screen != null) {
                access.stextras$getMinecraft().screen.init(access.stextras$getMinecraft(), width, height);
            }
        }
    }

    /**
     * Bar height is derived from width at 10 per 400 units, so a 270 wide bar gives (int) 6.75 =
     * 6. The fill is progressWidth wide but samples the whole texture width, so the full fill
     * texture is squeezed into it; at progress 0.5 that is ceil(268 * 0.5) = 134. The shader
     * colour is reset to opaque afterward so later draws are not tinted.
     */
    private static void drawProgressBar(Access access, GuiGraphics gfx, int left, int top, int right, int bottom, float opacity) {
        int progressWidth = Mth.ceil((right - left - 2) * access.stextras$getCurrentProgress());
        int textureU = 0;
        int regionWidth = right - left;
        int barHeight = (int) ((right - left) / 400.0F * 10.0F);

        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, opacity);
        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        gfx.blit(customProgressBarBackgroundTexture, left, top, right - left, barHeight, 0.0F, 0.0F, right - left, barHeight, right - left, barHeight);

        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        gfx.blit(customProgressBarTexture, left, top, progressWidth, barHeight, textureU, 0.0F, regionWidth, barHeight, right - left, barHeight);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
    }

    /**
     * Draws the logo as a 100-unit square at (20, 20), sampling the whole image as 512 by 512 and
     * scaling it down. Its alpha follows the fade, so the logo fades with the background.
     */
    private static void renderLogo(GuiGraphics gfx, float alpha) {
        int size = 100;
        int x = 20;
        int y = 20;

        if (logoGifRenderer != null) {
            logoGifRenderer.renderNextFrame(gfx, x, y, size, size, alpha, 512);
        } else {
            RenderSystem.enableBlend();
            RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
            RenderSystem.setShader(GameRenderer::getPositionTexShader);
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, alpha);
            gfx.blit(aspect1To1Texture, x, y, size, size, 0.0F, 0.0F, 512, 512, 512, 512);
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
        }
    }

    private static void renderBackgroundBar(Access access, GuiGraphics gfx, float opacity) {
        int maxX = access.stextras$getMinecraft().getWindow().getGuiScaledWidth();
        int maxY = access.stextras$getMinecraft().getWindow().getGuiScaledHeight();
        access.stextras$setLastWidth(Math.max(Math.round(access.stextras$getCurrentProgress() * maxX), access.stextras$getLastWidth()));

        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, opacity);
        gfx.blit(customProgressBarTexture, 0, 0, 0, 0.0F, 0.0F, access.stextras$getLastWidth(), maxY, maxX, maxY);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    /**
     * Stretches the entire background image over the screen, since the sampled region and texture
     * size both equal the GUI size, and tints it by alpha through the shader colour. The blend
     * function is restored to default afterward.
     */
    private static void renderStaticBackground(GuiGraphics gfx, int width, int height, float alpha) {
        RenderSystem.enableBlend();
        RenderSystem.blendEquation(32774);
        RenderSystem.blendFunc(770, 1);
        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, alpha);
        gfx.blit(backgroundTexture, 0, 0, 0, 0.0F, 0.0F, width, height, width, height);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    /**
     * Keeps the RGB bits and replaces the top byte with alpha, which must be in 0..255, as the
     * callers' clamps ensure; e.g. 0xFF000000 with 128 becomes 0x80000000.
     */
    private static int changeAlpha(int color, int alpha) {
        return color & 0x00FFFFFF | alpha << 24;
    }

    private static boolean shouldRenderAnimatedBackground(Minecraft minecraft) {
        return STExtrasClientConfig.isAnimatedLoadingBackgroundEnabled(minecraft);
    }

    /**
     * With an animated background the colour is fully transparent black; otherwise it is
     * BACKGROUND_COLOR. Callers either replace the alpha or read only the RGB.
     */
    private static int getBGColor(boolean animatedBackground) {
        return animatedBackground ? FastColor.ARGB32.color(0, 0, 0, 0) : BACKGROUND_COLOR;
    }

    /**
     * Exposes the overlay state that injectRender reads and updates each frame; the fade start
     * values use -1 to mean not started.
     */
    public interface Access {
        boolean stextras$isFadeIn();

        long stextras$getFadeInStart();

        void stextras$setFadeInStart(long value);

        long stextras$getFadeOutStart();

        void stextras$setFadeOutStart(long value);

        Minecraft stextras$getMinecraft();

        float stextras$getCurrentProgress();

        void stextras$setCurrentProgress(float value);

        ReloadInstance stextras$getReload();

        Consumer<Optional<Throwable>> stextras$getOnFinish();

        int stextras$getLastWidth();

        void stextras$setLastWidth(int value);
    }

    private static final boolean BACKGROUND_IMAGE = true;
    /**
     * Opaque black, used for the clear and the fill when the animated background is off.
     */
    private static final int BACKGROUND_COLOR = 0xFF000000;
    private static final int LOGO_MOJANG = 0;
    private static final int LOGO_ASPECT_1TO1 = 1;
    private static final int LOGO_STYLE = LOGO_ASPECT_1TO1;
    private static final int PB_VANILLA = 0;
    private static final int PB_CUSTOM = 1;
    private static final int PB_LOGO = 2;
    private static final int PB_BACKGROUND = 3;
    private static final int PROGRESS_BAR_TYPE = PB_CUSTOM;
    private static final int MODE_STRETCH = 0;
    private static final int MODE_SLIDE = 1;
    private static final int CUSTOM_PROGRESS_BAR_MODE = MODE_STRETCH;
    private static final boolean CUSTOM_PROGRESS_BAR_BACKGROUND = true;
    private static final int PROGRESS_BAR_COLOR = -1;
    private static final int PROGRESS_FRAME_COLOR = -5592406;

    /**
     * Texture locations set by injectTextures and read by the drawing methods.
     */
    private static ResourceLocation aspect1To1Texture;
    private static ResourceLocation mojangLogo;
    private static ResourceLocation customProgressBarTexture;
    private static ResourceLocation customProgressBarBackgroundTexture;
    private static ResourceLocation backgroundTexture;
    private static ResourceLocation animatedBackgroundTexture;
    /**
     * Null until a decode is promoted; while it is null, injectRender draws the static background.
     */
    private static GifTextureRenderer backgroundGifRenderer;
    private static GifTextureRenderer logoGifRenderer;
    /**
     * Non-null only while a background decode is pending, from startBackgroundGifLoad until
     * tryPromoteBackgroundGif consumes it.
     */
    private static CompletableFuture<GifTextureRenderer.DecodedGif> backgroundGifFuture;
    /**
     * Set when a decode failed; it blocks new decodes until injectTextures resets it.
     */
    private static boolean backgroundGifFailed;
}
