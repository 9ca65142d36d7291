/*
 * Builds the "schedule" command tree that lets players and operators inspect and adjust the quest
 * schedule. Read-only branches take codes and counts from the QuestSchedule in the server's saved
 * data, take reset timers from STExtarsStorage, and print a panel or a single line. Write branches
 * go through QuestScheduleService and PlayerQuestAssignmentService, and are gated by permission
 * levels 2 or 3 on their nodes. Changing counts is refused unless this server is the schedule
 * master. When it does run, it marks the data dirty, fires the sync event, and reapplies
 * assignments to every online player.
 */
package org.dorlanor.stextras.command.system;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.command.support.CommandSupport;
import org.dorlanor.stextras.command.support.CommandText;
import org.dorlanor.stextras.quest.assignment.PlayerQuestAssignmentService;
import org.dorlanor.stextras.quest.schedule.QuestSchedule;
import org.dorlanor.stextras.quest.schedule.QuestScheduleEvents;
import org.dorlanor.stextras.quest.schedule.QuestScheduleSavedData;
import org.dorlanor.stextras.quest.schedule.QuestScheduleService;
import org.dorlanor.stextras.storage.STExtarsStorage;

public final class ScheduleCommands {
    /**
     * Private constructor so the class is only used through its static build method.
     */
    private ScheduleCommands() {
    }

    /**
     * Returns the unregistered literal so a caller can attach it under its own root. A requires on
     * a node hides that node and all its children from sources below the level. So "apply all"
     * needs level 3 on top of the level 2 needed for "apply".
     */
    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        // IntegerArgumentType.integer(0) rejects negative counts at parse time. A single-target
        // count branch passes null for the other count, so that value stays unchanged. When
        // reset_progress is omitted, the apply branches use false.
        return Commands.literal("schedule")
                .then(Commands.literal("info")
                        .executes(ScheduleCommands::handleInfo))
                .then(Commands.literal("time")
                        .then(Commands.literal("daily")
                                .executes(ctx -> handleTime(ctx, true)))
                        .then(Commands.literal("weekly")
                                .executes(ctx -> handleTime(ctx, false))))
                .then(Commands.literal("count")
                        .then(Commands.literal("get")
                                .executes(ScheduleCommands::handleCounts))
                        .then(Commands.literal("set")
                                .requires(src -> src.hasPermission(3))
                                .then(Commands.literal("daily")
                                        .then(Commands.argument("count", IntegerArgumentType.integer(0))
                                                .executes(ctx -> setCounts(ctx,
                                                        IntegerArgumentType.getInteger(ctx, "count"),
                                                        null))))
                                .then(Commands.literal("weekly")
                                        .then(Commands.argument("count", IntegerArgumentType.integer(0))
                                                .executes(ctx -> setCounts(ctx,
                                                        null,
                                                        IntegerArgumentType.getInteger(ctx, "count")))))
                                .then(Commands.literal("both")
                                        .then(Commands.argument("daily", IntegerArgumentType.integer(0))
                                                .then(Commands.argument("weekly", IntegerArgumentType.integer(0))
                                                        .executes(ctx -> setCounts(ctx,
                                                                IntegerArgumentType.getInteger(ctx, "daily"),
                                                                IntegerArgumentType.getInteger(ctx, "weekly"))))))))
                .then(Commands.literal("master")
                        .then(Commands.literal("get")
                                .executes(ScheduleCommands::handleMasterGet))
                        .then(Commands.literal("set")
                                .requires(src -> src.hasPermission(3))
                                .then(Commands.argument("value", BoolArgumentType.bool())
                                        .executes(ScheduleCommands::handleMasterSet))))
                .then(Commands.literal("roll")
                        .requires(src -> src.hasPermission(3))
                        .then(Commands.literal("daily")
                                .executes(ctx -> forceRoll(ctx, true, false)))
                        .then(Commands.literal("weekly")
                                .executes(ctx -> forceRoll(ctx, false, true)))
                        .then(Commands.literal("both")
                                .executes(ctx -> forceRoll(ctx, true, true))))
                .then(Commands.literal("apply")
                        .requires(src -> src.hasPermission(2))
                        .then(Commands.literal("self")
                                .executes(ctx -> applySelf(ctx, false))
                                .then(Commands.argument("reset_progress", BoolArgumentType.bool())
                                        .executes(ctx -> applySelf(ctx,
                                                BoolArgumentType.getBool(ctx, "reset_progress")))))
                        .then(Commands.literal("all")
                                .requires(src -> src.hasPermission(3))
                                .executes(ctx -> applyAll(ctx, false))
                                .then(Commands.argument("reset_progress", BoolArgumentType.bool())
                                        .executes(ctx -> applyAll(ctx,
                                                BoolArgumentType.getBool(ctx, "reset_progress")))))
                );
    }

    private static int handleInfo(CommandContext<CommandSourceStack> ctx) {
        // Both timers are read fresh on each call, so the panel reflects the moment the command
        // runs.
        long daily = STExtarsStorage.Quests.secondsUntilNextDaily();
        long weekly = STExtarsStorage.Quests.secondsUntilNextWeekly();
        // Codes and counts come from the persisted schedule, not from a cached copy in this class.
        QuestSchedule schedule = QuestScheduleSavedData.get(ctx.getSource().getServer()).schedule();
        CommandSupport.panel(ctx,
                "schedule info",
                List.of(
                        CommandText.keyValue("daily code", CommandText.value(schedule.dailyCode)),
                        CommandText.keyValue("weekly code", CommandText.value(schedule.weeklyCode)),
                        CommandText.keyValue("daily count", CommandText.number(schedule.dailyCount)),
                        CommandText.keyValue("weekly count", CommandText.number(schedule.weeklyCount)),
                        CommandText.keyValue("master", CommandText.bool(QuestScheduleService.isMaster())),
                        CommandText.keyValue("next daily", CommandText.value(CommandSupport.formatDuration(daily))),
                        CommandText.keyValue("next weekly", CommandText.value(CommandSupport.formatDuration(weekly)))
                )
        );
        // Always reports success; the panel is the only output.
        return 1;
    }

    private static int handleCounts(CommandContext<CommandSourceStack> ctx) {
        QuestSchedule schedule = QuestScheduleSavedData.get(ctx.getSource().getServer()).schedule();
        CommandSupport.panel(ctx,
                "schedule counts",
                List.of(
                        CommandText.keyValue("daily", CommandText.number(schedule.dailyCount)),
                        CommandText.keyValue("weekly", CommandText.number(schedule.weeklyCount))
                )
        );
        return 1;
    }

    private static int handleTime(CommandContext<CommandSourceStack> ctx, boolean daily) {
        // The daily flag picks both the timer and the label, so "time weekly" reads
        // secondsUntilNextWeekly and prints "weekly reset in".
        long seconds = daily ? STExtarsStorage.Quests.secondsUntilNextDaily() : STExtarsStorage.Quests.secondsUntilNextWeekly();
        String name = daily ? "daily" : "weekly";
        CommandSupport.info(ctx,
                Component.empty()
                        .append(CommandText.label(name + " reset in"))
                        .append(Component.literal(" "))
                        .append(CommandText.value(CommandSupport.formatDuration(seconds))),
                false
        );
        // The command result is the remaining seconds, clamped so a long above 2147483647 becomes
        // Integer.MAX_VALUE instead of wrapping negative. For example, 90000 seconds returns
        // 90000.
        return (int) Math.min(Integer.MAX_VALUE, seconds);
    }

    private static int handleMasterGet(CommandContext<CommandSourceStack> ctx) {
        CommandSupport.info(ctx,
                Component.empty()
                        .append(CommandText.label("schedule master"))
                        .append(Component.literal(" -> ").withStyle(ChatFormatting.DARK_GRAY))
                        .append(CommandText.bool(QuestScheduleService.isMaster())),
                false
        );
        // Returns 1 when this server is master and 0 otherwise, so command blocks or execute store
        // can branch on it.
        return QuestScheduleService.isMaster() ? 1 : 0;
    }

    private static int handleMasterSet(CommandContext<CommandSourceStack> ctx) {
        boolean value = BoolArgumentType.getBool(ctx, "value");
        // Only enabling master triggers ensureScheduleUpToDate; disabling just flips the flag.
        QuestScheduleService.setMaster(value);
        if (value) {
            QuestScheduleService.ensureScheduleUpToDate(ctx.getSource().getServer());
        }
        CommandSupport.success(ctx,
                Component.empty()
                        .append(CommandText.label("schedule master set"))
                        .append(Component.literal(" -> ").withStyle(ChatFormatting.DARK_GRAY))
                        .append(CommandText.bool(value)),
                true
        );
        return 1;
    }

    private static int setCounts(CommandContext<CommandSourceStack> ctx, Integer dailyCount, Integer weeklyCount) {
        // Non-master servers get a failure message and result 0 before any schedule data is read
        // or changed.
        if (!QuestScheduleService.isMaster()) {
            CommandSupport.failure(ctx,
                    Component.empty().append(CommandText.label("only the schedule master can change counts")));
            return 0;
        }
        MinecraftServer server = ctx.getSource().getServer();
        QuestSchedule schedule = QuestScheduleSavedData.get(server).schedule();
        // A null count means that side was not requested. For example, "count set weekly 3" leaves
        // dailyCount alone and sets weeklyCount to 3.
        if (dailyCount != null) {
            schedule.dailyCount = Math.max(0, dailyCount);
        }
        if (weeklyCount != null) {
            schedule.weeklyCount = Math.max(0, weeklyCount);
        }
        // Marks the saved data dirty so the edited counts are written on the next world save;
        // without this the change could be lost on restart.
        QuestScheduleSavedData.get(server).setDirty();

        // After saving, listeners receive a fresh snapshot. Every online player then gets the
        // current assignments reapplied with the reset flag true, so their quests follow the new
        // counts at once.
        QuestScheduleEvents.SYNC.invoker().onSync(server, QuestScheduleService.getScheduleSnapshot(server), true);
        server.getPlayerList().getPlayers().forEach(player ->
                PlayerQuestAssignmentService.applyCurrentToPlayer(server, player, true)
        );

        // Echoes the counts as stored on the schedule after the update, not the raw arguments.
        CommandSupport.success(ctx,
                Component.empty()
                        .append(CommandText.label("schedule counts updated"))
                        .append(Component.literal(" "))
                        .append(Component.literal("(").withStyle(ChatFormatting.DARK_GRAY))
                        .append(CommandText.label("daily"))
                        .append(Component.literal(": ").withStyle(ChatFormatting.DARK_GRAY))
                        .append(CommandText.number(schedule.dailyCount))
                        .append(Component.literal(", ").withStyle(ChatFormatting.DARK_GRAY))
                        .append(CommandText.label("weekly"))
                        .append(Component.literal(": ").withStyle(ChatFormatting.DARK_GRAY))
                        .append(CommandText.number(schedule.weeklyCount))
                        .append(Component.literal(")").withStyle(ChatFormatting.DARK_GRAY)),
                true
        );
        return 1;
    }

    private static int forceRoll(CommandContext<CommandSourceStack> ctx, boolean daily, boolean weekly) {
        // The roll is delegated entirely to QuestScheduleService; this method only reports it and
        // always returns 1.
        QuestScheduleService.forceRoll(ctx.getSource().getServer(), daily, weekly);
        // build only passes (true,false), (false,true) or (true,true), so the last branch yields
        // "weekly" for the weekly-only case. For example, "roll both" prints "daily and weekly".
        String label = daily && weekly ? "daily and weekly" : (daily ? "daily" : "weekly");
        CommandSupport.success(ctx,
                Component.empty()
                        .append(CommandText.label("schedule roll forced"))
                        .append(Component.literal(" -> ").withStyle(ChatFormatting.DARK_GRAY))
                        .append(CommandText.value(label)),
                true
        );
        return 1;
    }

    private static int applySelf(CommandContext<CommandSourceStack> ctx, boolean reset) {
        // The executing source must resolve to a player through CommandSupport.self before
        // anything is applied.
        ServerPlayer player = CommandSupport.self(ctx);
        // Without the reset_progress argument, reset is false, so assignments are reapplied while
        // keeping progress.
        PlayerQuestAssignmentService.applyCurrentToPlayer(ctx.getSource().getServer(), player, reset);
        CommandSupport.success(ctx, applyLine(player, reset), true);
        return 1;
    }

    private static int applyAll(CommandContext<CommandSourceStack> ctx, boolean reset) {
        var server = ctx.getSource().getServer();
        // Applies to each player online at call time. The count in the message reads the player
        // list again after the loop.
        server.getPlayerList().getPlayers().forEach(player ->
                PlayerQuestAssignmentService.applyCurrentToPlayer(server, player, reset)
        );
        CommandSupport.success(ctx,
                Component.empty()
                        .append(CommandText.label("schedule applied to players"))
                        .append(Component.literal(" -> ").withStyle(ChatFormatting.DARK_GRAY))
                        .append(CommandText.number(server.getPlayerList().getPlayers().size()))
                        .append(Component.literal(" "))
                        .append(CommandText.tag("reset=" + reset, reset
                                ? ChatFormatting.YELLOW
                                : ChatFormatting.GRAY)),
                true
        );
        return 1;
    }

    /**
     * Shared message line for a single-player apply. The reset tag is yellow when progress was
     * reset and gray otherwise.
     */
    private static Component applyLine(ServerPlayer player, boolean reset) {
        return Component.empty()
                .append(CommandText.label("schedule applied"))
                .append(Component.literal(" "))
                .append(CommandText.player(player))
                .append(Component.literal(" "))
                .append(CommandText.tag("reset=" + reset, reset
                        ? ChatFormatting.YELLOW
                        : ChatFormatting.GRAY));
    }
}
