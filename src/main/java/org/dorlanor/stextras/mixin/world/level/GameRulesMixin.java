/*
 * Makes GameRules.getInt report Tensura's per-skill lock reset rule as zero, whatever value the
 * world has stored for it.
 */
package org.dorlanor.stextras.mixin.world.level;

import io.github.manasmods.tensura.world.TensuraGameRules;

import net.minecraft.world.level.GameRules;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(GameRules.class)
public class GameRulesMixin {
    @Inject(
            method = "getInt(Lnet/minecraft/world/level/GameRules$Key;)I",
            at = @At("HEAD"),
            cancellable = true
    )
    private void stextras$forceResetPerSkillLockToZero(GameRules.Key<GameRules.IntegerValue> key, CallbackInfoReturnable<Integer> cir) {
        // Compares by identity against the registered key; any other key falls through to the
        // normal lookup without cancelling.
        if (key == TensuraGameRules.RESET_PER_SKILL_LOCK) {
            cir.setReturnValue(0);
        }
    }
}
