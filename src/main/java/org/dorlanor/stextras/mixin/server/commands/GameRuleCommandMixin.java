/*
 * Intercepts the vanilla /gamerule command for the Tensura reset-per-skill-lock rule, so that both
 * setting and querying it pin the stored value to zero. Each injection runs at the head of its
 * command method. For any other rule key it returns early and vanilla handling continues.
 * Otherwise it zeroes the rule through the shared helper, sends its own feedback and cancels the
 * original by setting the return value.
 */
package org.dorlanor.stextras.mixin.server.commands;

import com.mojang.brigadier.context.CommandContext;

import io.github.manasmods.tensura.world.TensuraGameRules;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.commands.GameRuleCommand;
import net.minecraft.world.level.GameRules;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(GameRuleCommand.class)
public class GameRuleCommandMixin {

	@Inject(method = "setRule(Lcom/mojang/brigadier/context/CommandContext;Lnet/minecraft/world/level/GameRules$Key;)I",
			at = @At("HEAD"),
			cancellable = true
	)
	private static <T extends GameRules.Value<T>> void stextras$forceResetPerSkillLockSetToZero(
			CommandContext<CommandSourceStack> context, GameRules.Key<T> key, CallbackInfoReturnable<Integer> cir
	) {
		// Any key other than the Tensura constant leaves the callback untouched, so the vanilla
		// setter runs as usual.
		if (key != TensuraGameRules.RESET_PER_SKILL_LOCK) return;

		CommandSourceStack source = context.getSource();
		forceResetPerSkillLockZero(source.getServer());

		// The feedback is logged to operators (second argument true) and always shows 0, whatever
		// value the player typed.
		source.sendSuccess(
				() -> Component.translatable("commands.gamerule.set", new Object[]{key.getId(), "0"}),
				true
		);
		// Setting a return value cancels the vanilla setter, so the typed value is never applied
		// and the command's result is 0.
		cir.setReturnValue(0);
	}

	@Inject(method = "queryRule(Lnet/minecraft/commands/CommandSourceStack;Lnet/minecraft/world/level/GameRules$Key;)I",
			at = @At("HEAD"),
			cancellable = true
	)
	private static <T extends GameRules.Value<T>> void stextras$forceResetPerSkillLockQueryToZero(
			CommandSourceStack source, GameRules.Key<T> key, CallbackInfoReturnable<Integer> cir
	) {
		if (key != TensuraGameRules.RESET_PER_SKILL_LOCK) return;

		forceResetPerSkillLockZero(source.getServer());

		source.sendSuccess(
				() -> Component.translatable("commands.gamerule.query", new Object[]{key.getId(), "0"}),
				false
		);
		cir.setReturnValue(0);
	}

	private static void forceResetPerSkillLockZero(MinecraftServer server) {
		GameRules.IntegerValue rule = server.getGameRules().getRule(TensuraGameRules.RESET_PER_SKILL_LOCK);
		// Only writes when the value differs, so an already-zero rule is left as it is.
		if (rule.get() != 0) {
			rule.set(0, server);
		}
	}
}
