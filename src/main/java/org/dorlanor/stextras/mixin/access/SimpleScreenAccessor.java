package org.dorlanor.stextras.mixin.access;

import io.github.manasmods.tensura.client.screen.templates.SimpleScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads the top-left corner of a Tensura screen, so hooks on its subclasses can place their own
 * widgets and text relative to it.
 */
@Mixin(SimpleScreen.class)
public interface SimpleScreenAccessor {
    /**
     * The names must match SimpleScreen's fields. The stextras$ prefix keeps these methods apart
     * from other mixins'.
     */
    @Accessor("guiLeft")
    int stextras$getGuiLeft();

    @Accessor("guiTop")
    int stextras$getGuiTop();
}
