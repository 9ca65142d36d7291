/*
 * Replaces the client's screen-effect overlay pass with an opaque black quad while the local
 * player's wisp radar is active, and leaves the normal overlays alone otherwise. The injection
 * runs at the head of renderScreenEffect and cancels it, so none of the usual overlays are drawn
 * that frame.
 */
package org.dorlanor.stextras.mixin.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ScreenEffectRenderer;
import net.minecraft.world.entity.player.Player;

import org.dorlanor.stextras.support.WispRadarHelper;
import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ScreenEffectRenderer.class)
public class ScreenEffectRendererMixin {
	/**
	 * An alpha of 1 makes the quad fully opaque; lower values would let the scene show through.
	 */
	private static final float WISP_BLACKOUT_ALPHA = 1.0f;

	@Inject(method = "renderScreenEffect", at = @At("HEAD"), cancellable = true)
	private static void stextras$renderWispBlackout(Minecraft minecraft, PoseStack poseStack, CallbackInfo ci) {
		Player player = minecraft.player;
		if (!WispRadarHelper.isRadarActive(player)) {
			return;
		}

		ci.cancel();
		RenderSystem.setShader(GameRenderer::getPositionColorShader);
		// Depth testing and depth writes are off so the quad draws over everything without
		// touching the depth buffer; both are restored after drawing.
		RenderSystem.disableDepthTest();
		RenderSystem.depthMask(false);
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();

		Matrix4f pose = poseStack.last().pose();
		BufferBuilder bufferBuilder = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
		// Four black corners from (-1,-1) to (1,1) at depth -0.5, given in order around the quad
		// as QUADS mode expects.
		bufferBuilder.addVertex(pose, -1.0f, -1.0f, -0.5f).setColor(0.0f, 0.0f, 0.0f, WISP_BLACKOUT_ALPHA);
		bufferBuilder.addVertex(pose, 1.0f, -1.0f, -0.5f).setColor(0.0f, 0.0f, 0.0f, WISP_BLACKOUT_ALPHA);
		bufferBuilder.addVertex(pose, 1.0f, 1.0f, -0.5f).setColor(0.0f, 0.0f, 0.0f, WISP_BLACKOUT_ALPHA);
		bufferBuilder.addVertex(pose, -1.0f, 1.0f, -0.5f).setColor(0.0f, 0.0f, 0.0f, WISP_BLACKOUT_ALPHA);
		BufferUploader.drawWithShader(bufferBuilder.buildOrThrow());

		// Restores blend, depth mask and depth test so later rendering starts from the usual
		// state.
		RenderSystem.disableBlend();
		RenderSystem.depthMask(true);
		RenderSystem.enableDepthTest();
	}
}
