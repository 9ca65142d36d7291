/* Stand-in for Minecraft's ReloadCommand (host, not the real game): /reload re-reads the data packs (op level 2). */
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

public class ReloadCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("reload").requires(source -> source.hasPermission(2)).executes(ctx -> {
            CommandSourceStack source = ctx.getSource();
            source.sendSuccess(() -> Component.literal("Reloading!"), true);
            try {
                // Reloads synchronously here; the game's reload completes later, after the command
                // has returned.
                source.getServer().reloadResources();
            } catch (RuntimeException e) {
                source.sendFailure(Component.literal("Reload failed; keeping old data"));
                return 0;
            }
            return 0;
        }));
    }
}
