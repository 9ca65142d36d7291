/*
 * Mixin accessor exposing a Screen's renderables list, so other code can read or change what the
 * screen draws.
 */
package org.dorlanor.stextras.mixin.access;

import java.util.List;

import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Screen.class)
public interface ScreenAccessor {
	@Accessor("renderables")
	List<Renderable> stextras$getRenderables();
}
