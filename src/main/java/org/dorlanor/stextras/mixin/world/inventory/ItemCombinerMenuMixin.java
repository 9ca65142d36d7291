/*
 * Reports a shift-click removal of a smithing table's result to the mod's player events. After
 * ItemCombinerMenu's quickMoveStack returns, the hook keeps only server players, smithing menus
 * and the result slot index. It then passes a copy of the stack that the method returned.
 */
package org.dorlanor.stextras.mixin.world.inventory;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ItemCombinerMenu;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.item.ItemStack;

import org.dorlanor.stextras.event.STPlayerEvents;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemCombinerMenu.class)
public abstract class ItemCombinerMenuMixin {
    @Inject(method = "quickMoveStack(Lnet/minecraft/world/entity/player/Player;I)Lnet/minecraft/world/item/ItemStack;", at = @At("TAIL"))
    private void stextras$smithQuick(Player player, int index, CallbackInfoReturnable<ItemStack> cir) {
        if (!(player instanceof ServerPlayer sp)) return;

        ItemCombinerMenu self = (ItemCombinerMenu)(Object)this;
        if (!(self instanceof SmithingMenu)) return;
        // Other indices are input or inventory slots, whose quick moves are not smithing outputs.
        if (index != self.getResultSlot()) return;

        ItemStack moved = cir.getReturnValue();
        // An empty returned stack means nothing was moved, so no event fires.
        if (moved == null || moved.isEmpty()) return;
        // The copy keeps listeners from altering the stack the menu returned.
        STPlayerEvents.fireSmith(sp, moved.copy());
    }
}
