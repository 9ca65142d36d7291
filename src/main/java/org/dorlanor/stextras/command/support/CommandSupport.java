/*
 * Static helpers that command handlers share: resolving the executing or named player, sending
 * styled feedback, formatting durations and producing sorted resource-id lists and tab
 * suggestions. Every feedback overload that takes a context or a plain string narrows down to the
 * CommandSourceStack and Component form. That form wraps the message through CommandText before
 * handing it to sendSuccess or sendFailure. Id lists are sorted with one shared comparator, so
 * quest and skill listings come out in the same order.
 */
package org.dorlanor.stextras.command.support;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.quest.registry.QuestRegistry;

public final class CommandSupport {

    /**
     * Orders by namespace first and path second, so ids group by namespace; for example "a:zeta"
     * sorts before "b:alpha".
     */
    private static final Comparator<ResourceLocation> RESOURCE_ID_ORDER =
            Comparator.comparing(ResourceLocation::getNamespace)
                    .thenComparing(ResourceLocation::getPath);

    /**
     * getPlayerOrException throws a checked CommandSyntaxException when the source is not a
     * player, such as the server console; it is rethrown wrapped in a RuntimeException so callers
     * need no throws clause.
     */
    public static ServerPlayer self(CommandContext<CommandSourceStack> ctx) {
        try {
            return ctx.getSource().getPlayerOrException();
        } catch (CommandSyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The name must match an argument registered on the command node; lookup failures are wrapped
     * in a RuntimeException the same way as in self.
     */
    public static ServerPlayer target(CommandContext<CommandSourceStack> ctx, String name) {
        try {
            return EntityArgument.getPlayer(ctx, name);
        } catch (CommandSyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    public static void success(CommandContext<CommandSourceStack> ctx, Component message, boolean broadcastToOps) {
        success(ctx.getSource(), message, broadcastToOps);
    }

    public static void success(CommandContext<CommandSourceStack> ctx, String message, boolean broadcastToOps) {
        success(ctx, Component.literal(message), broadcastToOps);
    }

    public static void success(CommandSourceStack source, Component message, boolean broadcastToOps) {
        // sendSuccess takes a supplier, so the styled component is built only when it is actually
        // sent; the flag is passed as sendSuccess's broadcast argument.
        source.sendSuccess(() -> CommandText.success(message), broadcastToOps);
    }

    public static void success(CommandSourceStack source, String message, boolean broadcastToOps) {
        success(source, Component.literal(message), broadcastToOps);
    }

    public static void info(CommandContext<CommandSourceStack> ctx, Component message, boolean broadcastToOps) {
        info(ctx.getSource(), message, broadcastToOps);
    }

    public static void info(CommandSourceStack source, Component message, boolean broadcastToOps) {
        // Info messages also go through sendSuccess and differ from success messages only in the
        // badge and colour that CommandText applies.
        source.sendSuccess(() -> CommandText.info(message), broadcastToOps);
    }

    public static void failure(CommandContext<CommandSourceStack> ctx, Component message) {
        failure(ctx.getSource(), message);
    }

    public static void failure(CommandContext<CommandSourceStack> ctx, String message) {
        failure(ctx, Component.literal(message));
    }

    public static void failure(CommandSourceStack source, Component message) {
        // sendFailure takes the component directly and has no broadcast flag.
        source.sendFailure(CommandText.failure(message));
    }

    public static void failure(CommandSourceStack source, String message) {
        failure(source, Component.literal(message));
    }

    public static void panel(CommandContext<CommandSourceStack> ctx, String title, List<? extends Component> lines) {
        panel(ctx.getSource(), title, lines);
    }

    public static void panel(CommandSourceStack source, String title, List<? extends Component> lines) {
        // Panels always pass false, so they reach only the command source and are never broadcast.
        source.sendSuccess(() -> CommandText.panel(title, lines), false);
    }

    /**
     * Uses the game profile's account name rather than any display name.
     */
    public static String nameOf(ServerPlayer player) {
        return player.getGameProfile().getName();
    }

    /**
     * Splits seconds into hours, minutes and seconds; for example, 3725 gives 1, 2 and 5 and
     * prints "01h 02m 05s". Hours are not wrapped at 24, so 90000 prints "25h 00m 00s".
     */
    public static String formatDuration(long seconds) {
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        return String.format("%02dh %02dm %02ds", hours, minutes, secs);
    }

    /**
     * The supplier is evaluated on every suggestion request, so ids added after registration still
     * appear.
     */
    public static CompletableFuture<Suggestions> suggestQuestIds(SuggestionsBuilder builder,
                                                                 Supplier<? extends Collection<ResourceLocation>> supplier) {
        return suggestResources(builder, supplier);
    }

    public static CompletableFuture<Suggestions> suggestSkillIds(SuggestionsBuilder builder) {
        return suggestResources(builder, CommandSupport::allSkillIds);
    }

    public static CompletableFuture<Suggestions> suggestResources(SuggestionsBuilder builder,
                                                                  Supplier<? extends Collection<ResourceLocation>> supplier) {
        // SharedSuggestionProvider filters the supplied ids against the text already typed in the
        // builder.
        return SharedSuggestionProvider.suggestResource(supplier.get(), builder);
    }

    /**
     * Collects the id field of every quest in the registry and sorts it with the shared
     * comparator; toList returns an unmodifiable list.
     */
    public static List<ResourceLocation> allQuestIds() {
        return QuestRegistry.INSTANCE.all()
                .stream()
                .map(quest -> quest.id)
                .sorted(RESOURCE_ID_ORDER)
                .toList();
    }

    public static List<ResourceLocation> allSkillIds() {
        return SkillAPI.getSkillRegistry().getIds()
                .stream()
                .sorted(RESOURCE_ID_ORDER)
                .toList();
    }

    /**
     * Sorts any collection with the shared comparator; duplicates are kept.
     */
    public static List<ResourceLocation> sortIds(Collection<ResourceLocation> ids) {
        return ids.stream()
                .sorted(RESOURCE_ID_ORDER)
                .toList();
    }

    /**
     * Private constructor; the class is used only through its static methods.
     */
    private CommandSupport() {
    }
}
