package org.dorlanor.stextras.mixin.world.entity.player;

import net.minecraft.world.entity.player.Player;

import org.dorlanor.stextras.support.PlayerPhasingHooks;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * A phasing player is handled like a spectator where the tick decides no-clip movement.
 */
@Mixin(Player.class)
public abstract class PlayerMixin {

	/**
	 * Every isSpectator() call inside tick() is redirected, not just the one that decides no-clip
	 * movement.
	 */
	@Redirect(method = "tick()V", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/player/Player;isSpectator()Z"))
	private boolean stextras$phaseLikeSpectator(Player player) {
		return PlayerPhasingHooks.pretendSpectatorWhenPhasing(player);
	}
}
