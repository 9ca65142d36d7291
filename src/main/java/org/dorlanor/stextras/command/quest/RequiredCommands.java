/*
 * Operator-only commands (permission 2 on the whole `required` subtree) wrap
 * `RequiredQuestSelector`. `preview` draws a required-quest selection for a prestige level using
 * the server level's random source and lists it, changing no player state. `apply` runs the
 * character-reset assignment on a named player. The integer argument rejects prestige values below
 * 1.
 */
package org.dorlanor.stextras.command.quest;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.command.support.CommandSupport;
import org.dorlanor.stextras.command.support.CommandText;
import org.dorlanor.stextras.quest.assignment.RequiredQuestSelector;
import org.dorlanor.stextras.quest.registry.QuestRegistry;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

public final class RequiredCommands {

    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        return literal("required")
            .requires(src -> src.hasPermission(2))
            .then(literal("preview")
                .then(argument("prestige", IntegerArgumentType.integer(1))
                    .executes(RequiredCommands::handlePreview)))
            .then(literal("apply")
                .then(argument("player", EntityArgument.player())
                    .then(argument("prestige", IntegerArgumentType.integer(1))
                        .executes(RequiredCommands::handleApply))));
    }

    /**
     * Each call draws from the level's random source, so the same prestige can list different
     * quests each time. Picked ids with no registered quest are dropped by the non-null filter,
     * and the command always returns 1.
     */
    private static int handlePreview(CommandContext<CommandSourceStack> ctx) {
        int prestige = IntegerArgumentType.getInteger(ctx, "prestige");
        List<ResourceLocation> picks = RequiredQuestSelector.selectRequiredForPrestige(
                prestige,
                ctx.getSource().getLevel().getRandom()
        );
        List<Component> lines = new ArrayList<>();
        lines.add(CommandText.keyValue("prestige", CommandText.number(prestige)));
        picks.stream()
            .map(QuestRegistry.INSTANCE::byId)
            .filter(Objects::nonNull)
            .map(q -> Component.empty()
                    .append(CommandText.namedResource(q.id))
                    .append(Component.literal(" "))
                    .append(CommandText.tag(q.rarity.name().toLowerCase(), ChatFormatting.LIGHT_PURPLE)))
            .forEach(lines::add);
            // `lines` starts with only the prestige header, so a size of 1 means no pick resolved
            // to a registered quest.
            if (lines.size() == 1) {
                lines.add(CommandText.label("no required quests selected"));
            }
        CommandSupport.panel(ctx, "required preview", lines);
        return 1;
    }

    /**
     * Resolves the player through `CommandSupport.target` and hands the whole assignment to
     * `applyRequiredOnCharacterReset`. It reports success and returns 1 whatever that call
     * assigned.
     */
    private static int handleApply(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer target = CommandSupport.target(ctx, "player");
        int prestige = IntegerArgumentType.getInteger(ctx, "prestige");
        RequiredQuestSelector.applyRequiredOnCharacterReset(target, prestige);
        CommandSupport.success(ctx, Component.empty()
            .append(CommandText.label("required quests applied"))
            .append(Component.literal(" "))
            .append(CommandText.player(target))
            .append(Component.literal(" -> ").withStyle(ChatFormatting.DARK_GRAY))
            .append(CommandText.number(prestige)), true);
        return 1;
    }

    private RequiredCommands() {}
}
