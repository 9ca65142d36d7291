/*
 * Defines a "debug" command subtree restricted to permission level 2 and holding four diagnostic
 * subcommands. open-bench and check-effects act on the caller when no argument is given, or on the
 * named player otherwise. soulgrade-levels dumps stored soul grade settings, and check-lootr
 * reports whether a mod is loaded. Each handler reports through CommandSupport using rows built
 * with CommandText, then returns its integer result to Brigadier.
 */
package org.dorlanor.stextras.command.system;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import dev.architectury.platform.Platform;
import dev.architectury.registry.menu.MenuRegistry;

import io.github.manasmods.tensura.block.SmithingBenchBlock;
import io.github.manasmods.tensura.menu.SmithingBenchMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.ContainerLevelAccess;

import org.dorlanor.stextras.command.support.CommandSupport;
import org.dorlanor.stextras.command.support.CommandText;
import org.dorlanor.stextras.registary.effects.STExtrasMobEffects;
import org.dorlanor.stextras.storage.STExtarsStorage;

public final class DebugCommands {

    /**
     * The forms without an argument go through CommandSupport.self, so running them from a
     * non-player source ends in a RuntimeException. The argument forms call
     * EntityArgument.getPlayer directly, whose CommandSyntaxException Brigadier's execute callback
     * is allowed to throw.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        return Commands.literal("debug")
                .requires(src -> src.hasPermission(2))
                .then(Commands.literal("open-bench")
                        .executes(ctx -> openBench(ctx, CommandSupport.self(ctx)))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> openBench(ctx, EntityArgument.getPlayer(ctx, "player")))))
                .then(Commands.literal("check-effects")
                        .executes(ctx -> checkEffects(ctx, CommandSupport.self(ctx)))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> checkEffects(ctx, EntityArgument.getPlayer(ctx, "player")))))
                .then(Commands.literal("soulgrade-levels")
                        .executes(DebugCommands::showSoulGradeLevels))
                .then(Commands.literal("check-lootr")
                        .executes(DebugCommands::checkLootr));
    }

    /**
     * Opens a SmithingBenchMenu on ContainerLevelAccess.NULL, so the menu is not tied to any
     * placed block. The extra-data writer writes nothing, and the success message is broadcast to
     * operators.
     */
    private static int openBench(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        MenuRegistry.openExtendedMenu(
                target,
                new SimpleMenuProvider(
                        (id, inv, player) -> new SmithingBenchMenu(id, inv, ContainerLevelAccess.NULL),
                        SmithingBenchBlock.TITLE
                ),
                buf -> {}
        );
        CommandSupport.success(ctx, CommandText.keyValue("opened smithing bench for", CommandText.player(target)), true);
        return 1;
    }

    private static int checkEffects(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        // hasEffect takes a registry holder, so each registered effect is wrapped through the
        // built-in mob effect registry first.
        boolean hasWisp = target.hasEffect(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(STExtrasMobEffects.WISP_MODE.get()));
        boolean hasEarthSense = target.hasEffect(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(STExtrasMobEffects.EARTHEN_SENSE.get()));

        CommandSupport.panel(ctx, "debug effects", List.of(
                CommandText.keyValue("player", CommandText.player(target)),
                CommandText.keyValue("wisp mode", CommandText.bool(hasWisp)),
                CommandText.keyValue("earthen sense", CommandText.bool(hasEarthSense)),
                CommandText.keyValue("active effects", CommandText.value(target.getActiveEffects()))
        ));
        return 1;
    }

    private static int checkLootr(CommandContext<CommandSourceStack> ctx) {
        // Reports whether a mod with id "lootr" is loaded; the message is not broadcast.
        CommandSupport.info(ctx, CommandText.keyValue("lootr loaded", CommandText.bool(Platform.isModLoaded("lootr"))), false);
        return 1;
    }

    /**
     * Lists the override flag, the auto bonus, the configured total and the count of disabled
     * races, then the disabled ids when there are any, then one row per threshold numbered from 1.
     * For example, thresholds [10, 25] add "level 1: 10" and "level 2: 25" and return 2, so the
     * command result equals the number of levels and is 0 when none are set.
     */
    private static int showSoulGradeLevels(CommandContext<CommandSourceStack> ctx) {
        List<Integer> thresholds = STExtarsStorage.Player.getSoulGradeLevelThresholds();
        Set<ResourceLocation> disabledRaceIds = STExtarsStorage.Quests.disabledRacePrestigeRaces();
        List<Component> lines = new ArrayList<>();
        lines.add(CommandText.keyValue("override enabled", CommandText.bool(STExtarsStorage.Player.isSoulGradeLevelOverrideEnabled())));
        lines.add(CommandText.keyValue("auto bonus", CommandText.number(STExtarsStorage.Player.getAdditionalSoulGradeForAutoLevels())));
        lines.add(CommandText.keyValue("configured total", CommandText.number(STExtarsStorage.Player.getTotalConfiguredSoulGrade())));
        lines.add(CommandText.keyValue("disabled races", CommandText.number(disabledRaceIds.size())));
        if (!disabledRaceIds.isEmpty()) {
            lines.add(CommandText.keyValue("disabled ids", CommandText.value(disabledRaceIds)));
        }
        for (int i = 0; i < thresholds.size(); i++) {
            lines.add(CommandText.keyValue("level " + (i + 1), CommandText.number(thresholds.get(i))));
        }

        CommandSupport.panel(ctx, "soul grade levels", lines);
        return thresholds.size();
    }

    /**
     * Private constructor; the command tree comes only from build.
     */
    private DebugCommands() {
    }
}
