/* Stand-in for Minecraft's GameRuleCommand (host, not the real game): /gamerule <rule> [value], one literal per registered rule. */
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameRules;

public class GameRuleCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("gamerule").requires(source -> source.hasPermission(2));
        GameRules.visitGameRuleTypes(new GameRules.GameRuleTypeVisitor() {
            public <T extends GameRules.Value<T>> void visit(GameRules.Key<T> key, GameRules.Type<T> type) {
                root.then(Commands.literal(key.getId())
                        .executes(ctx -> queryRule(ctx.getSource(), key))
                        .then(Commands.argument("value", type.createArgumentType()).executes(ctx -> setRule(ctx, key))));
            }
        });
        dispatcher.register(root);
    }

    private static <T extends GameRules.Value<T>> int setRule(CommandContext<CommandSourceStack> context, GameRules.Key<T> key) {
        CommandSourceStack source = context.getSource();
        T value = source.getServer().getGameRules().getRule(key);
        value.setFromArgument(context, "value");
        source.sendSuccess(() -> Component.translatable("commands.gamerule.set", key.getId(), value.toString()), true);
        return value.getCommandResult();
    }

    private static <T extends GameRules.Value<T>> int queryRule(CommandSourceStack source, GameRules.Key<T> key) {
        T value = source.getServer().getGameRules().getRule(key);
        source.sendSuccess(() -> Component.translatable("commands.gamerule.query", key.getId(), value.toString()), false);
        return value.getCommandResult();
    }
}
