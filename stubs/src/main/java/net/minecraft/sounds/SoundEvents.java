/* Stand-in for Minecraft's SoundEvents (host, not the real game): the vanilla sounds the mod names, registered in BuiltInRegistries.SOUND_EVENT. */
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent ITEM_BREAK = register("entity.item.break").value();
    public static final Holder.Reference<SoundEvent> UI_BUTTON_CLICK = register("ui.button.click");

    public static void bootstrap() {
    }

    private static Holder.Reference<SoundEvent> register(String path) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(path);
        return ((MappedRegistry<SoundEvent>) BuiltInRegistries.SOUND_EVENT).register(id, SoundEvent.createVariableRangeEvent(id));
    }
}
