/*
 * Builds the `race prestige` command tree. It has two views: one lists each known race with a
 * player's completion state, and one lists a single race's race prestige quests with that player's
 * progress. Two permission-level-2 commands add a race to, or remove it from, the player's
 * completed-race set. Every handler reads the player's quest store through the `ISTExtrasQuests`
 * cast, and takes the player's current race from the manascore `RaceAPI` registry. After a
 * completion change, the store is sent to the client only if it reports itself dirty, and its
 * dirty flag is then cleared.
 */
package org.dorlanor.stextras.command.quest;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import dev.architectury.registry.registries.Registrar;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.command.support.CommandSupport;
import org.dorlanor.stextras.command.support.CommandText;
import org.dorlanor.stextras.event.STPlayerEvents;
import org.dorlanor.stextras.net.STExtrasQuestSync;
import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.quest.definition.QuestDefinition;
import org.dorlanor.stextras.quest.registry.QuestRegistry;
import org.dorlanor.stextras.quest.registry.RacePrestigeMetadataRegistry;
import org.dorlanor.stextras.storage.quest.ISTExtrasQuests;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

public final class RacePrestigeCommands {

    /**
     * One provider is shared by the race argument of `quests`, `mark-complete` and
     * `unmark-complete`. It hands `CommandSupport` the `knownRaceIds` method itself rather than a
     * list built once when the class loads.
     */
    private static final SuggestionProvider<CommandSourceStack> RACE_SUGGESTIONS =
            (ctx, builder) -> CommandSupport.suggestResources(builder, RacePrestigeCommands::knownRaceIds);

    /**
     * Each leaf has two forms: with no `player` argument it acts on `CommandSupport.self(ctx)`,
     * and with one it acts on the named player. Only `mark-complete` and `unmark-complete` carry a
     * permission check (level 2). `races` and `quests` have no `requires` of their own.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        return literal("race")
            .then(literal("prestige")
                .then(literal("races")
                    .executes(ctx -> listRaces(ctx, CommandSupport.self(ctx)))
                    .then(argument("player", EntityArgument.player())
                        .executes(ctx -> listRaces(ctx, EntityArgument.getPlayer(ctx, "player")))))
                .then(literal("quests")
                    .then(argument("race", ResourceLocationArgument.id())
                        .suggests(RACE_SUGGESTIONS)
                        .executes(ctx -> showRaceQuests(ctx,
                                CommandSupport.self(ctx),
                                ResourceLocationArgument.getId(ctx, "race")))
                        .then(argument("player", EntityArgument.player())
                            .executes(ctx -> showRaceQuests(ctx,
                                    EntityArgument.getPlayer(ctx, "player"),
                                    ResourceLocationArgument.getId(ctx, "race"))))))
                .then(literal("mark-complete")
                    .requires(src -> src.hasPermission(2))
                    .then(argument("race", ResourceLocationArgument.id())
                        .suggests(RACE_SUGGESTIONS)
                        .executes(ctx -> markComplete(ctx,
                                CommandSupport.self(ctx),
                                ResourceLocationArgument.getId(ctx, "race")))
                        .then(argument("player", EntityArgument.player())
                            .executes(ctx -> markComplete(ctx,
                                    EntityArgument.getPlayer(ctx, "player"),
                                    ResourceLocationArgument.getId(ctx, "race"))))))
                .then(literal("unmark-complete")
                    .requires(src -> src.hasPermission(2))
                    .then(argument("race", ResourceLocationArgument.id())
                        .suggests(RACE_SUGGESTIONS)
                        .executes(ctx -> unmarkComplete(ctx,
                                CommandSupport.self(ctx),
                                ResourceLocationArgument.getId(ctx, "race")))
                        .then(argument("player", EntityArgument.player())
                            .executes(ctx -> unmarkComplete(ctx,
                                    EntityArgument.getPlayer(ctx, "player"),
                                    ResourceLocationArgument.getId(ctx, "race")))))));
    }

    /**
     * Metadata ids take priority, and quest races are read only when the metadata registry is
     * empty, so a single metadata entry hides every race that only quests mention. The
     * `LinkedHashSet` collapses duplicates: quests for races a, b, a give {a, b}, which `sortIds`
     * then orders.
     */
    private static List<ResourceLocation> knownRaceIds() {
        Set<ResourceLocation> ids = new LinkedHashSet<>(RacePrestigeMetadataRegistry.INSTANCE.getAllRaceIds());
        // Without race metadata, fall back to the races referenced by race prestige quests
        if (ids.isEmpty()) {
            // Race prestige quests with no race set are skipped, so they add no null id.
            ids.addAll(QuestRegistry.INSTANCE.byCategory(QuestCategory.RACE_PRESTIGE).stream()
                    .map(q -> q.race)
                    .filter(Objects::nonNull)
                    .toList());
        }
        return CommandSupport.sortIds(ids);
    }

    /**
     * Returns the number of known races, or 1 when none are known. A race the player has completed
     * but that is not in `knownRaceIds` gets no row.
     */
    private static int listRaces(CommandContext<CommandSourceStack> ctx, ServerPlayer player) {
        var store = ((ISTExtrasQuests) player).stextras$getQuests();
        var completed = store.getCompletedRaces();
        List<ResourceLocation> all = knownRaceIds();

        List<Component> lines = new ArrayList<>();
        lines.add(CommandText.keyValue("player", CommandText.player(player)));
        // This line appears only when `RaceAPI` reports a race and the registry has an id for it.
        currentRaceId(player).ifPresent(race -> lines.add(CommandText.keyValue("current race", CommandText.namedResource(race))));
        if (all.isEmpty()) {
            lines.add(CommandText.label("no race prestige data found"));
            CommandSupport.panel(ctx, "race prestige", lines);
            return 1;
        }
        for (ResourceLocation id : all) {
            boolean done = completed.contains(id);
            // `currentRaceId` is queried again for each row. A row can carry both a completion tag
            // and the yellow `current` tag.
            boolean current = currentRaceId(player).map(id::equals).orElse(false);
            MutableComponent line = Component.empty()
                    .append(CommandText.namedResource(id))
                    .append(Component.literal(" "))
                    .append(CommandText.tag(done ? "complete" : "pending", done ? ChatFormatting.GREEN : ChatFormatting.RED));
            if (current) {
                line.append(Component.literal(" ")).append(CommandText.tag("current", ChatFormatting.YELLOW));
            }
            lines.add(line);
        }
        CommandSupport.panel(ctx, "race prestige", lines);
        return all.size();
    }

    /**
     * Quests are filtered to the given race and sorted by id string, so the order does not depend
     * on the registry. Returns the quest count, or 0 after a failure message when the race has
     * none.
     */
    private static int showRaceQuests(CommandContext<CommandSourceStack> ctx, ServerPlayer player, ResourceLocation raceId) {
        List<QuestDefinition> quests = QuestRegistry.INSTANCE.byCategory(QuestCategory.RACE_PRESTIGE).stream()
                .filter(q -> raceId.equals(q.race))
                .sorted(Comparator.comparing(q -> q.id.toString()))
                .toList();

        if (quests.isEmpty()) {
            CommandSupport.failure(ctx, Component.empty()
                    .append(CommandText.label("no race prestige quests for"))
                    .append(Component.literal(" "))
                    .append(CommandText.namedResource(raceId)));
            return 0;
        }

        // The store's active and completed sets are kept per category, not per race, so they are
        // used only when the requested race is the player's current one. For any other race both
        // sets are empty and every quest shows as idle.
        boolean currentRace = currentRaceId(player).map(raceId::equals).orElse(false);
        var store = ((ISTExtrasQuests) player).stextras$getQuests();
        Set<ResourceLocation> active = currentRace ? new HashSet<>(store.active(QuestCategory.RACE_PRESTIGE)) : Set.of();
        Set<ResourceLocation> completed = currentRace ? new HashSet<>(store.completed(QuestCategory.RACE_PRESTIGE)) : Set.of();

        List<Component> lines = new ArrayList<>();
        lines.add(CommandText.keyValue("player", CommandText.player(player)));
        lines.add(CommandText.keyValue("race", CommandText.namedResource(raceId)));
        if (!currentRace) {
            lines.add(CommandText.label("not the current race; progress shown as idle"));
        }
        for (QuestDefinition q : quests) {
            lines.add(formatRaceQuestLine(store, active, completed, currentRace, q));
        }
        CommandSupport.panel(ctx, "race prestige quests", lines);
        return quests.size();
    }

    /**
     * Completed is checked before active, so a quest in both sets shows as completed. Progress is
     * shown only for the current race.
     */
    private static Component formatRaceQuestLine(STExtrasQuestStorage store,
                                                 Set<ResourceLocation> active,
                                                 Set<ResourceLocation> completed,
                                                 boolean currentRace,
                                                 QuestDefinition q) {
        int required = q.noAmountRequired() ? 1 : Math.max(1, q.amount);
        String state;
        ChatFormatting stateColor;
        if (currentRace && completed.contains(q.id)) {
            state = "completed";
            stateColor = ChatFormatting.GREEN;
        } else if (currentRace && active.contains(q.id)) {
            int progress = Math.min(store.getProgress(q.id), required);
            state = progress + "/" + required;
            stateColor = ChatFormatting.YELLOW;
        } else {
            state = "idle";
            stateColor = ChatFormatting.GRAY;
        }
        // The target label is the types list's string form when any types are set, otherwise the
        // mob category name, otherwise "Any".
        String targetLabel = !q.types.isEmpty() ? q.types.toString()
                : (q.mobCategory != null ? q.mobCategory.name() : "Any");
        // A null or blank name falls back to the quest id.
        String displayName = (q.name != null && !q.name.isBlank()) ? q.name : q.id.toString();
        return Component.empty()
                .append(CommandText.value(displayName))
                .append(Component.literal(" "))
                .append(CommandText.tag(state, stateColor))
                .append(Component.literal(" "))
                .append(CommandText.label(q.creator.name().toLowerCase()))
                .append(Component.literal(" -> ").withStyle(ChatFormatting.DARK_GRAY))
                .append(CommandText.value(targetLabel))
                .append(Component.literal(" ").withStyle(ChatFormatting.DARK_GRAY))
                .append(Component.literal("(").withStyle(ChatFormatting.DARK_GRAY))
                .append(CommandText.resource(q.id))
                .append(Component.literal(")").withStyle(ChatFormatting.DARK_GRAY));
    }

    /**
     * Returns 1 in both branches. When the race is already complete, only an info message is sent,
     * with no event and no sync. The completion event fires before the dirty check, so any store
     * changes its listeners make are included in the same sync.
     */
    private static int markComplete(CommandContext<CommandSourceStack> ctx, ServerPlayer player, ResourceLocation raceId) {
        var store = ((ISTExtrasQuests) player).stextras$getQuests();
        if (store.hasCompletedRace(raceId)) {
            CommandSupport.info(ctx, raceLine("race already complete", player, raceId), false);
            return 1;
        }
        store.addCompletedRace(raceId);
        STPlayerEvents.fireRacePrestigeCompleted(player, raceId);
        // A client sync is sent only when the store reports changes. `clearDirty` then stops the
        // next dirty check from sending the same state again.
        if (store.isDirty()) {
            STExtrasQuestSync.sendTo(player, store.toNet());
            store.clearDirty();
        }
        CommandSupport.success(ctx, raceLine("race marked complete", player, raceId), true);
        return 1;
    }

    /**
     * This mirrors `markComplete`, but removing a completion fires no event. Unmarking a race that
     * is not complete also returns 1, with only an info message.
     */
    private static int unmarkComplete(CommandContext<CommandSourceStack> ctx, ServerPlayer player, ResourceLocation raceId) {
        var store = ((ISTExtrasQuests) player).stextras$getQuests();
        if (!store.hasCompletedRace(raceId)) {
            CommandSupport.info(ctx, raceLine("race not complete", player, raceId), false);
            return 1;
        }
        store.removeCompletedRace(raceId);
        if (store.isDirty()) {
            STExtrasQuestSync.sendTo(player, store.toNet());
            store.clearDirty();
        }
        CommandSupport.success(ctx, raceLine("race completion removed", player, raceId), true);
        return 1;
    }

    private static Component raceLine(String prefix, ServerPlayer player, ResourceLocation raceId) {
        return Component.empty()
                .append(CommandText.label(prefix))
                .append(Component.literal(" "))
                .append(CommandText.player(player))
                .append(Component.literal(" -> ").withStyle(ChatFormatting.DARK_GRAY))
                .append(CommandText.namedResource(raceId));
    }

    /**
     * Returns empty when the player has no race, and also when the registry gives no id for the
     * race instance (`ofNullable`).
     */
    private static Optional<ResourceLocation> currentRaceId(ServerPlayer player) {
        Optional<ManasRaceInstance> cur = RaceAPI.getRaceFrom(player).getRace();
        if (cur.isEmpty()) {
            return Optional.empty();
        }
        Registrar<ManasRace> reg = RaceAPI.getRaceRegistry();
        return Optional.ofNullable(reg.getId(cur.get().getRace()));
    }

    /**
     * The private constructor keeps this static holder from being instantiated.
     */
    private RacePrestigeCommands() {}
}
