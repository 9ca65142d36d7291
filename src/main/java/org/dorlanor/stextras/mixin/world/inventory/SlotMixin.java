/*
 * Reports items taken from two Tensura menu output slots to the mod's player events. Because those
 * slots are anonymous inner classes, the hook on Slot.onTake identifies them by their runtime
 * class name and dispatches to the mining station or woodcutter event. MenuOutputTakeTracker can
 * suppress these events, and client-side takes and empty stacks are ignored.
 */
package org.dorlanor.stextras.mixin.world.inventory;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.dorlanor.stextras.event.MenuOutputTakeTracker;
import org.dorlanor.stextras.event.STPlayerEvents;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Slot.class)
public abstract class SlotMixin {
    // Tensura output slots are anonymous, so these names are version-specific.
    private static final String MINING_STATION_OUTPUT_SLOT = "io.github.manasmods.tensura.menu.MiningStationMenu$1";
    private static final String WOODCUTTER_OUTPUT_SLOT = "io.github.manasmods.tensura.menu.WoodcutterMenu$2";

    @Inject(
            method = "onTake(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/item/ItemStack;)V",
            at = @At("TAIL")
    )
    private void stextras$trackTensuraOutputTake(Player player, ItemStack stack, CallbackInfo ci) {
        // Checked first, so nothing fires while suppression is on, even for a matching slot.
        if (MenuOutputTakeTracker.isSuppressingSlotEvents()) return;
        if (!(player instanceof ServerPlayer sp)) return;
        if (stack == null || stack.isEmpty()) return;

        // On a mixin target this returns the concrete runtime class, for example the anonymous
        // MiningStationMenu$1, not Slot.
        String slotClass = this.getClass().getName();
        if (MINING_STATION_OUTPUT_SLOT.equals(slotClass)) {
            STPlayerEvents.fireMiningStation(sp, stack.copy());
            return;
        }

        if (WOODCUTTER_OUTPUT_SLOT.equals(slotClass)) {
            STPlayerEvents.fireWoodcut(sp, stack.copy());
        }
    }
}
