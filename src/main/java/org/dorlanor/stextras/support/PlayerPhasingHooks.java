/*
 * Decides whether a player may pass through blocks under the wisp-mode effect. hasPhaseAbility
 * requires the effect in a dimension that is not blacklisted. canPhase adds checks on the space
 * the player is about to move into. pretendSpectatorWhenPhasing returns true for spectators and
 * for players who can phase. isPhaseBlockedAt answers whether a single block position is closed to
 * phasing.
 */
package org.dorlanor.stextras.support;

import dev.architectury.platform.Platform;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.dorlanor.stextras.effect.skill.WispModeEffect;
import org.dorlanor.stextras.integration.OPAC.OpenPacIntegration;
import org.dorlanor.stextras.integration.OPAC.WispClientHooks;
import org.dorlanor.stextras.registary.effects.STExtrasMobEffects;

public final class PlayerPhasingHooks {

    private static final double PREDICTIVE_BUFFER = 0.1D;

    public static boolean hasPhaseAbility(Player player) {
        boolean hasWisp = player.hasEffect(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(STExtrasMobEffects.WISP_MODE.get()));
        if (!hasWisp) return false;
        return !WispModeEffect.isDimensionBlacklisted(player.level().dimension().location());
    }

    public static boolean canPhase(Player player) {
        if (!hasPhaseAbility(player)) return false;

        // The box is stretched along the current velocity and grown by 0.1, so blocks the player
        // is about to enter are checked before the player reaches them.
        AABB predictiveBounds = player.getBoundingBox()
                .expandTowards(player.getDeltaMovement())
                .inflate(PREDICTIVE_BUFFER);

        if (WispModeEffect.intersectsBlacklistedBlock(player.level(), predictiveBounds)) {
            return false;
        }

        // When claim support is on and Open Parties and Claims is loaded, the server checks claims
        // for a ServerPlayer and the client uses its own hook. Any other player falls through to
        // true.
        if (WispModeEffect.isOpacSupportEnabled() && Platform.isModLoaded("openpartiesandclaims")) {
            if (player instanceof ServerPlayer sp) {
                return OpenPacIntegration.canPhaseThrough(sp, predictiveBounds);
            } else if (player.level().isClientSide) {
                return WispClientHooks.canPhaseClientOpac(player, predictiveBounds);
            }
        }

        return true;
    }

    public static boolean pretendSpectatorWhenPhasing(Player player) {
        return player.isSpectator() || canPhase(player);
    }

    public static boolean isPhaseBlockedAt(Level level, BlockPos pos, Player contextPlayer) {
        if (WispModeEffect.isBlockBlacklisted(level.getBlockState(pos))) {
            return true;
        }

        // On the client a block is also blocked when the claim hook refuses that one block's box;
        // on the server, or without a player, only the block blacklist counts.
        if (level.isClientSide && contextPlayer != null && WispModeEffect.isOpacSupportEnabled() && OpenPacIntegration.isOPACLoaded()) {
            return !WispClientHooks.canPhaseClientOpac(contextPlayer, new AABB(pos));
        }

        return false;
    }
}
