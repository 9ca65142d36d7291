/* Stand-in for Minecraft's ScreenEffectRenderer (host, not the real game): the first-person overlay pass, run once a frame; it draws nothing here and only counts its runs. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;

public class ScreenEffectRenderer {
    /** How often the overlay pass ran to its end (a cancelling hook keeps it from counting). */
    public static int overlayPasses;

    public static void renderScreenEffect(Minecraft minecraft, PoseStack poseStack) {
        if (minecraft.player != null) {
            overlayPasses++;
        }
    }
}
