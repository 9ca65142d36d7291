/*
 * After a quick move in the smithing bench menu, reports the moved stack to STPlayerEvents as a
 * smithing event, but only on the server and only for slot 36.
 */
package org.dorlanor.stextras.mixin.tensura.menu;

import io.github.manasmods.tensura.menu.SmithingBenchMenu;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.dorlanor.stextras.event.STPlayerEvents;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(SmithingBenchMenu.class)
abstract class SmithingBenchMenuMixin {
    // Fire the event only when a quick move from slot 36 returns a non-empty stack
    @Inject(
            method = "quickMoveStack(Lnet/minecraft/world/entity/player/Player;I)Lnet/minecraft/world/item/ItemStack;",
            at = @At("TAIL")
    )
    private void stextras$afterQuickMove(Player player, int index, CallbackInfoReturnable<ItemStack> cir) {
        if (!(player instanceof ServerPlayer sp)) return;
        // Quick moves from any other slot index return without firing.
        if (index != 36) return;
        
        ItemStack moved = cir.getReturnValue();
        
        // An empty result means nothing was moved, so no event fires.
        if (moved == null || moved.isEmpty()) return;
        
        // A copy is sent so that listeners cannot change the stack that quickMoveStack returned.
        STPlayerEvents.fireTRSmith(sp, moved.copy());
    }
}
