package org.dorlanor.stextras.client.loadingScreen.texture;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

import org.dorlanor.stextras.Stextras;

/**
 * Plays an animated GIF as a series of textures. Every frame is composited onto the GIF's
 * logical screen (honouring each frame's offset and disposal method), registered as its own
 * dynamic texture, and shown for the frame's delay; the animation loops.
 */
public class GifTextureRenderer {
    /**
     * GIF delays are in hundredths of a second; like browsers, a delay of 0 or 1 is shown as
     * 100 ms, so a zero-delay GIF does not spin.
     */
    private static final int DEFAULT_DELAY_MS = 100;

    /**
     * Base id of the GIF; every frame texture id is built from it.
     */
    private final ResourceLocation location;
    private final Minecraft minecraft;
    /**
     * One texture id per frame, in play order. Empty before registration and after unloadAll.
     */
    private final List<ResourceLocation> frameIds = new ArrayList<>();
    /**
     * Runs parallel to frameIds: delays[i] is how long frame i shows, in milliseconds.
     */
    private int[] delays = new int[0];
    private int currentFrame;
    /**
     * Negative until the first draw, so timing starts when the animation is first shown rather
     * than when it was registered.
     */
    private long frameStart = -1L;

    public GifTextureRenderer(ResourceLocation location, Minecraft minecraft) {
        this.location = location;
        this.minecraft = minecraft;
    }

    /**
     * Decodes the GIF on the calling thread and registers its frames. A missing or unreadable
     * file is logged and leaves the renderer without frames, so it draws nothing.
     */
    public void registerFrames() {
        try {
            register(decode(location, minecraft));
        } catch (IOException | UncheckedIOException e) {
            Stextras.LOGGER.error("Failed to load animated texture {}", location, e);
        }
    }

    /**
     * Decodes off the calling thread. A failed decode completes the future exceptionally, so
     * join() throws a CompletionException carrying the cause.
     */
    public static CompletableFuture<DecodedGif> decodeAsync(ResourceLocation location, Minecraft minecraft) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                return decode(location, minecraft);
            } catch (IOException e) {
                // The supplier cannot throw a checked exception, so the IOException travels
                // wrapped.
                throw new UncheckedIOException(e);
            }
        });
    }

    /**
     * Registers decoded frames; must run on the render thread, where textures are registered.
     */
    public static GifTextureRenderer fromDecoded(DecodedGif decoded, Minecraft minecraft) {
        // Uses the decoded location so the frame ids match the GIF that was read.
        GifTextureRenderer renderer = new GifTextureRenderer(decoded.location, minecraft);
        renderer.register(decoded);
        return renderer;
    }

    private void register(DecodedGif decoded) {
        // Releases any earlier frames first, so registering again does not leave old textures
        // behind.
        unloadAll();
        for (int i = 0; i < decoded.frames.size(); i++) {
            // For example, the frames of "x:logo" become "x:logo_frame0", "x:logo_frame1" and so
            // on.
            ResourceLocation id = location.withSuffix("_frame" + i);
            minecraft.getTextureManager().register(id, new DynamicTexture(decoded.frames.get(i)));
            frameIds.add(id);
        }
        // A private copy, so the renderer's timing never shares an array with the decoded data.
        delays = decoded.delays.clone();
        currentFrame = 0;
        // Restarts at the first frame; the clock starts again on the next draw.
        frameStart = -1L;
    }

    /**
     * Releases every frame texture; the renderer draws nothing afterwards.
     */
    public void unloadAll() {
        frameIds.forEach(minecraft.getTextureManager()::release);
        frameIds.clear();
        // With no frames left, advance() returns null and nothing is drawn.
        delays = new int[0];
    }

    /**
     * Draws the current frame stretched over the whole area, advancing first by the time passed.
     */
    public void renderNextFrame(GuiGraphics gfx, int width, int height, float alpha) {
        ResourceLocation frame = advance();
        if (frame == null) {
            return;
        }
        beginAlpha(alpha);
        // The texture size passed equals the drawn size, so the whole frame is stretched over
        // width by height.
        gfx.blit(frame, 0, 0, 0, 0.0F, 0.0F, width, height, width, height);
        endAlpha();
    }

    /**
     * Draws the current frame into a box, treating the frame as a square texture of sourceSize
     * pixels, the same way a static logo of that size is drawn.
     */
    public void renderNextFrame(GuiGraphics gfx, int x, int y, int width, int height, float alpha, int sourceSize) {
        ResourceLocation frame = advance();
        if (frame == null) {
            return;
        }
        beginAlpha(alpha);
        gfx.blit(frame, x, y, width, height, 0.0F, 0.0F, sourceSize, sourceSize, sourceSize, sourceSize);
        endAlpha();
    }

    /**
     * Moves past every frame whose delay has run out since it started; a long pause skips whole
     * loops instead of stepping through them.
     */
    private ResourceLocation advance() {
        if (frameIds.isEmpty()) {
            return null;
        }
        long now = Util.getMillis();
        if (frameStart < 0L) {
            frameStart = now;
        }
        // This is the length of one loop. Every delay is at least 20 ms and there is at least one
        // frame, so total is never 0 here.
        long total = 0L;
        for (int delay : delays) {
            total += delay;
        }
        if (now - frameStart >= total) {
            // Drops whole loops at once. With delays of 100 and 200 (a 300 ms loop) and 1000 ms
            // passed, the start moves by 900, leaving 100 ms to step through.
            frameStart += (now - frameStart) / total * total;
        }
        // Ends because each step uses up a positive delay and less than one loop remains.
        while (now - frameStart >= delays[currentFrame]) {
            frameStart += delays[currentFrame];
            currentFrame = (currentFrame + 1) % delays.length;
        }
        return frameIds.get(currentFrame);
    }

    /**
     * The shader colour's alpha fades the texture, and blending must be on for the fade to show.
     */
    private static void beginAlpha(float alpha) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, alpha);
    }

    private static void endAlpha() {
        // Restores an untinted, opaque colour so later draws are not faded.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
    }

    /**
     * Reads every frame of the GIF and composites it onto the logical screen.
     */
    private static DecodedGif decode(ResourceLocation location, Minecraft minecraft) throws IOException {
        // A missing resource becomes an IOException, which registerFrames logs.
        Resource resource = minecraft.getResourceManager().getResource(location)
                .orElseThrow(() -> new IOException("Missing animated texture " + location));
        try (InputStream in = resource.open(); ImageInputStream stream = ImageIO.createImageInputStream(in)) {
            Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("gif");
            if (!readers.hasNext()) {
                throw new IOException("No GIF reader available");
            }
            ImageReader reader = readers.next();
            try {
                // Not forward-only, because getNumImages(true) scans the whole stream and the
                // frames are then read by index.
                reader.setInput(stream, false);
                int count = reader.getNumImages(true);
                if (count <= 0) {
                    throw new IOException("GIF has no frames: " + location);
                }
                // The canvas covers both the first frame and the logical screen. A 50x40 first
                // frame on a 64x64 screen gives a 64x64 canvas.
                int width = reader.getWidth(0);
                int height = reader.getHeight(0);
                IIOMetadata streamMeta = reader.getStreamMetadata();
                if (streamMeta != null) {
                    IIOMetadataNode screen = child((IIOMetadataNode) streamMeta.getAsTree("javax_imageio_gif_stream_1.0"), "LogicalScreenDescriptor");
                    if (screen != null) {
                        width = Math.max(width, intAttr(screen, "logicalScreenWidth", width));
                        height = Math.max(height, intAttr(screen, "logicalScreenHeight", height));
                    }
                }

                BufferedImage canvas = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                List<NativeImage> frames = new ArrayList<>(count);
                int[] delays = new int[count];
                for (int i = 0; i < count; i++) {
                    BufferedImage frame = reader.read(i);
                    IIOMetadataNode tree = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
                    IIOMetadataNode descriptor = child(tree, "ImageDescriptor");
                    IIOMetadataNode control = child(tree, "GraphicControlExtension");
                    int left = descriptor == null ? 0 : intAttr(descriptor, "imageLeftPosition", 0);
                    int top = descriptor == null ? 0 : intAttr(descriptor, "imageTopPosition", 0);
                    String disposal = control == null ? "none" : control.getAttribute("disposalMethod");
                    // The delay is in hundredths of a second, so a value of 4 becomes 40 ms.
                    int delay = control == null ? 0 : intAttr(control, "delayTime", 0) * 10;
                    delays[i] = delay <= 10 ? DEFAULT_DELAY_MS : delay;

                    // Copied before drawing so "restoreToPrevious" can return to the canvas as it
                    // was before this frame.
                    BufferedImage previous = "restoreToPrevious".equals(disposal) ? copy(canvas) : null;
                    Graphics2D g = canvas.createGraphics();
                    g.drawImage(frame, left, top, null);
                    g.dispose();
                    // The snapshot is taken after drawing and before disposal, so disposal only
                    // shapes what the next frame is drawn on.
                    frames.add(NativeImage.fromBufferedImage(canvas));

                    if ("restoreToBackgroundColor".equals(disposal)) {
                        // Clears only the frame's rectangle, clipped to the canvas, to fully
                        // transparent pixels.
                        for (int y = top; y < Math.min(height, top + frame.getHeight()); y++) {
                            for (int x = left; x < Math.min(width, left + frame.getWidth()); x++) {
                                canvas.setRGB(x, y, 0);
                            }
                        }
                    } else if (previous != null) {
                        // The next frame draws on the copy taken before this one.
                        canvas = previous;
                    }
                }
                return new DecodedGif(location, frames, delays, width, height);
            } finally {
                // The reader is disposed even when decoding fails; the streams are closed by the
                // try-with-resources.
                reader.dispose();
            }
        }
    }

    private static BufferedImage copy(BufferedImage image) {
        // A separate ARGB image, so drawing on the canvas later leaves the copy unchanged.
        BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = copy.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return copy;
    }

    /**
     * Searches direct children only and returns the first match, or null when none is found.
     */
    private static IIOMetadataNode child(IIOMetadataNode node, String name) {
        for (int i = 0; i < node.getLength(); i++) {
            if (node.item(i) instanceof IIOMetadataNode child && name.equals(child.getNodeName())) {
                return child;
            }
        }
        return null;
    }

    /**
     * Returns the fallback when the value does not parse, such as an attribute that is absent.
     */
    private static int intAttr(IIOMetadataNode node, String name, int fallback) {
        try {
            return Integer.parseInt(node.getAttribute(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * The composited frames of a GIF (images not yet registered as textures) with each frame's
     * display time in milliseconds.
     */
    public static final class DecodedGif {
        private final ResourceLocation location;
        private final List<NativeImage> frames;
        private final int[] delays;
        private final int width;
        private final int height;

        public DecodedGif(ResourceLocation location, List<NativeImage> frames, int[] delays, int width, int height) {
            this.location = location;
            // Both are copies, so later changes to the caller's list or array do not reach the
            // decoded data.
            this.frames = List.copyOf(frames);
            this.delays = delays.clone();
            this.width = width;
            this.height = height;
        }

        public ResourceLocation location() {
            return location;
        }

        public int width() {
            return width;
        }

        public int height() {
            return height;
        }
    }
}
