/* Stand-in for Tensura's XrayHelper (host, not the real mod): the see-through line render type used for x-ray outlines. */
package io.github.manasmods.tensura.util.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;

public final class XrayHelper {
    public static final RenderType XRAY_LINES = RenderType.create("tensura_xray_lines", DefaultVertexFormat.POSITION_COLOR_NORMAL, VertexFormat.Mode.LINES);
}
