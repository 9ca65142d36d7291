/*
 * Hooks the mod's command tree into server command registration. `register` subscribes a listener
 * to the Architectury registration event, and each time that event fires, `registerCommands`
 * attaches one root literal, `stextras`, whose children are the subtrees built by the command
 * group classes. The registry access and selection values that the event supplies are ignored.
 */
package org.dorlanor.stextras.command;

import com.mojang.brigadier.CommandDispatcher;

import dev.architectury.event.events.common.CommandRegistrationEvent;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

import org.dorlanor.stextras.command.player.PlayerCommands;
import org.dorlanor.stextras.command.quest.QuestCommands;
import org.dorlanor.stextras.command.quest.RacePrestigeCommands;
import org.dorlanor.stextras.command.quest.RequiredCommands;
import org.dorlanor.stextras.command.system.DebugCommands;
import org.dorlanor.stextras.command.system.ScheduleCommands;
import org.dorlanor.stextras.command.system.WikiCommands;

public final class BaseCommands {
    public static void register() {
        CommandRegistrationEvent.EVENT.register((dispatcher, registryAccess, selection) -> registerCommands(dispatcher));
    }

    /**
     * Callable with any dispatcher. The root literal has no `executes` of its own, so typing
     * `stextras` alone is an incomplete command and only its subcommands run.
     */
    public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("stextras")
                .then(ScheduleCommands.build())
                .then(RequiredCommands.build())
                .then(PlayerCommands.build())
                .then(QuestCommands.build())
                .then(RacePrestigeCommands.build())
                .then(DebugCommands.build())
                .then(WikiCommands.build()));
    }

    private BaseCommands() {
    }
}
