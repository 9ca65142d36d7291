/*
 * Builds the Brigadier tree for the "quests" command. It has a catalog of registered quest
 * definitions, a per-player summary, per-player lists filtered by state and category, and a
 * "manage" branch that adds, removes or completes quests and resets repeatable cooldowns. Builder
 * methods put the tree together, and each executes lambda resolves the player (the source itself
 * or the "player" argument) and passes it to a handle method. Handle methods read or change the
 * player's quest store, reached by casting the ServerPlayer to ISTExtrasQuests. The bulk-complete
 * and cooldown-reset handlers sync the whole store to the player once, and only when it reports
 * itself dirty.
 */
package org.dorlanor.stextras.command.quest;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.command.support.CommandSupport;
import org.dorlanor.stextras.command.support.CommandText;
import org.dorlanor.stextras.event.STPlayerEvents;
import org.dorlanor.stextras.quest.assignment.RepeatableQuestService;
import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.quest.definition.QuestDefinition;
import org.dorlanor.stextras.quest.registry.QuestRegistry;
import org.dorlanor.stextras.quest.reward.QuestRewardService;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.storage.quest.ISTExtrasQuests;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;

public final class QuestCommands {
	/**
	 * ALL joins active and completed ids, while ACTIVE and COMPLETED each read one set. The
	 * lowercased constant name appears in the list title, e.g. "[active]".
	 */
	private enum QuestListMode {
		ALL,
		ACTIVE,
		COMPLETED
	}

	/**
	 * The root literal has no permission check, so the catalog, the self summary and the self
	 * lists are open to any source. Only "manage" and the branches that name another player
	 * require permission level 2.
	 */
	public static LiteralArgumentBuilder<CommandSourceStack> build() {
		return Commands.literal("quests")
				.then(buildCatalogCommands())
				.then(buildSummaryCommands())
				.then(buildListCommands())
				.then(buildMutationCommands());
	}

	private static LiteralArgumentBuilder<CommandSourceStack> buildCatalogCommands() {
		// A null category means "every registered definition" to handleCatalogList.
		LiteralArgumentBuilder<CommandSourceStack> list = Commands.literal("list")
				.executes(ctx -> handleCatalogList(ctx, null));

		// Each category literal ("daily", "weekly", ...) runs the same handler with its category
		// set.
		addCategoryLiterals(list, execution -> handleCatalogList(execution.ctx, execution.category));

		return Commands.literal("catalog").then(list);
	}

	private static LiteralArgumentBuilder<CommandSourceStack> buildSummaryCommands() {
		return Commands.literal("summary")
				.executes(ctx -> handleSummary(ctx, CommandSupport.self(ctx)))
				.then(Commands.argument("player", EntityArgument.player())
						.requires(src -> src.hasPermission(2))
						.executes(ctx -> handleSummary(ctx, EntityArgument.getPlayer(ctx, "player"))));
	}

	private static LiteralArgumentBuilder<CommandSourceStack> buildListCommands() {
		return Commands.literal("list")
				.then(buildListModeBranch("all", QuestListMode.ALL))
				.then(buildListModeBranch("active", QuestListMode.ACTIVE))
				.then(buildListModeBranch("completed", QuestListMode.COMPLETED));
	}

	private static LiteralArgumentBuilder<CommandSourceStack> buildMutationCommands() {
		return Commands.literal("manage")
				.requires(src -> src.hasPermission(2))
				.then(buildAddCommand())
				.then(buildRemoveCommand())
				.then(buildCompleteCommand())
				.then(buildRepeatableCooldownCommands());
	}

	private static LiteralArgumentBuilder<CommandSourceStack> buildAddCommand() {
		// Offers two shapes, "add <id>" for the source and "add player <player> <id>". Suggestions
		// list every registered id, because the quest is not active yet.
		return Commands.literal("add")
				.then(Commands.argument("id", ResourceLocationArgument.id())
						.suggests(QuestCommands::suggestAllQuestIds)
						.executes(ctx -> handleQuestAdd(ctx, CommandSupport.self(ctx), ResourceLocationArgument.getId(ctx, "id"))))
				.then(Commands.literal("player")
						.then(Commands.argument("player", EntityArgument.player())
								.then(Commands.argument("id", ResourceLocationArgument.id())
										.suggests(QuestCommands::suggestAllQuestIds)
										.executes(ctx -> handleQuestAdd(ctx, CommandSupport.target(ctx, "player"), ResourceLocationArgument.getId(ctx, "id"))))));
	}

	private static LiteralArgumentBuilder<CommandSourceStack> buildRemoveCommand() {
		// Suggestions here come only from the player's current active ids. In the target form the
		// already parsed "player" argument picks whose ids are offered.
		return Commands.literal("remove")
				.then(Commands.argument("id", ResourceLocationArgument.id())
						.suggests(QuestCommands::suggestCurrentQuestIdsForSelf)
						.executes(ctx -> handleQuestRemove(ctx, CommandSupport.self(ctx), ResourceLocationArgument.getId(ctx, "id"))))
				.then(Commands.literal("player")
						.then(Commands.argument("player", EntityArgument.player())
								.then(Commands.argument("id", ResourceLocationArgument.id())
										.suggests(QuestCommands::suggestCurrentQuestIdsForTarget)
										.executes(ctx -> handleQuestRemove(ctx, CommandSupport.target(ctx, "player"), ResourceLocationArgument.getId(ctx, "id"))))));
	}

	private static LiteralArgumentBuilder<CommandSourceStack> buildCompleteCommand() {
		// The "all" literal sits beside the id argument. When the input is exactly "all",
		// Brigadier takes the literal node, so that word always means bulk completion and is never
		// read as a quest id.
		return Commands.literal("complete")
				.then(buildCompleteAllSelfBranch())
				.then(Commands.argument("id", ResourceLocationArgument.id())
						.suggests(QuestCommands::suggestCurrentQuestIdsForSelf)
						.executes(ctx -> handleQuestComplete(ctx, CommandSupport.self(ctx), ResourceLocationArgument.getId(ctx, "id"))))
				.then(Commands.literal("player")
						.then(Commands.argument("player", EntityArgument.player())
								.then(buildCompleteAllTargetBranch())
								.then(Commands.argument("id", ResourceLocationArgument.id())
										.suggests(QuestCommands::suggestCurrentQuestIdsForTarget)
										.executes(ctx -> handleQuestComplete(ctx, CommandSupport.target(ctx, "player"), ResourceLocationArgument.getId(ctx, "id"))))));
	}

	private static LiteralArgumentBuilder<CommandSourceStack> buildRepeatableCooldownCommands() {
		// Gives "reset all", "reset <id>" and the same two under "reset player <player>".
		// Suggestions are limited to repeatable definitions, but a typed id bypasses them, so the
		// handler checks the category again.
		LiteralArgumentBuilder<CommandSourceStack> reset = Commands.literal("reset")
				.then(Commands.literal("all")
						.executes(ctx -> handleRepeatableCooldownResetAll(ctx, CommandSupport.self(ctx))))
				.then(Commands.argument("id", ResourceLocationArgument.id())
						.suggests(QuestCommands::suggestRepeatableQuestIds)
						.executes(ctx -> handleRepeatableCooldownReset(ctx, CommandSupport.self(ctx), ResourceLocationArgument.getId(ctx, "id"))));

		reset.then(Commands.literal("player")
				.then(Commands.argument("player", EntityArgument.player())
						.then(Commands.literal("all")
								.executes(ctx -> handleRepeatableCooldownResetAll(ctx, CommandSupport.target(ctx, "player"))))
						.then(Commands.argument("id", ResourceLocationArgument.id())
								.suggests(QuestCommands::suggestRepeatableQuestIds)
								.executes(ctx -> handleRepeatableCooldownReset(ctx, CommandSupport.target(ctx, "player"), ResourceLocationArgument.getId(ctx, "id"))))));

		return Commands.literal("cooldown").then(reset);
	}

	/**
	 * A bare "all" completes every active quest of the source. The category children narrow it to
	 * one category and also accept the "race" alias.
	 */
	private static LiteralArgumentBuilder<CommandSourceStack> buildCompleteAllSelfBranch() {
		LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("all")
				.executes(ctx -> handleQuestCompleteAll(ctx, CommandSupport.self(ctx), null));

		addManageCategoryLiterals(root, execution -> handleQuestCompleteAll(execution.ctx, CommandSupport.self(execution.ctx), execution.category));
		return root;
	}

	/**
	 * Same as the self branch, except the player comes from the "player" argument each time it
	 * runs.
	 */
	private static LiteralArgumentBuilder<CommandSourceStack> buildCompleteAllTargetBranch() {
		LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("all")
				.executes(ctx -> handleQuestCompleteAll(ctx, CommandSupport.target(ctx, "player"), null));

		addManageCategoryLiterals(root, execution -> handleQuestCompleteAll(execution.ctx, CommandSupport.target(execution.ctx, "player"), execution.category));
		return root;
	}

	/**
	 * "list <mode>" lists the caller's quests and "list <mode> <player>" lists another player's.
	 * Category literals hang under both shapes with the mode captured in each lambda.
	 */
	private static LiteralArgumentBuilder<CommandSourceStack> buildListModeBranch(String name, QuestListMode mode) {
		LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal(name)
				.executes(ctx -> handlePlayerQuestList(ctx, CommandSupport.self(ctx), mode, null))
				.then(buildTargetListBranch(mode));

		addCategoryLiterals(root, execution -> handlePlayerQuestList(execution.ctx, CommandSupport.self(execution.ctx), mode, execution.category));
		return root;
	}

	private static RequiredArgumentBuilder<CommandSourceStack, ?> buildTargetListBranch(QuestListMode mode) {
		// The permission check applies to this node alone, so viewing your own list needs no level
		// while viewing someone else's needs level 2.
		RequiredArgumentBuilder<CommandSourceStack, EntitySelector> playerArg = Commands.argument("player", EntityArgument.player())
				.requires(src -> src.hasPermission(2))
				.executes(ctx -> handlePlayerQuestList(ctx, CommandSupport.target(ctx, "player"), mode, null));

		addCategoryLiterals(playerArg, execution -> handlePlayerQuestList(execution.ctx, CommandSupport.target(execution.ctx, "player"), mode, execution.category));
		return playerArg;
	}

	/**
	 * Copies the registry collection into a new ArrayList before sorting, so the sort never
	 * reorders the registry's own collection. No store is passed on, so every catalog line shows
	 * as idle with 0 progress. The command result is the number of definitions listed.
	 */
	private static int handleCatalogList(CommandContext<CommandSourceStack> ctx, QuestCategory category) {
		List<QuestDefinition> list = category == null
				? new ArrayList<>(QuestRegistry.INSTANCE.all())
				: new ArrayList<>(QuestRegistry.INSTANCE.byCategory(category));
		// Sorts on the full "namespace:path" string, which can differ from a namespace-then-path
		// sort. For example, "a-b:x" sorts before "a:y" here, because '-' is lower than ':'.
		list.sort(Comparator.comparing(quest -> quest.id.toString()));

		sendQuestList(ctx, null, "quest catalog" + formatCategorySuffix(category), list);
		return list.size();
	}

	/**
	 * Category rows read "active / completed". For example, 2 active and 5 completed daily quests
	 * show "2 / 5". The method always returns 1.
	 */
	private static int handleSummary(CommandContext<CommandSourceStack> ctx, ServerPlayer player) {
		STExtrasQuestStorage store = ((ISTExtrasQuests) player).stextras$getQuests();

		CommandSupport.panel(ctx, "quest summary", List.of(
				CommandText.keyValue("player", CommandText.player(player)),
				CommandText.keyValue("active", CommandText.number(store.activeAll().size())),
				CommandText.keyValue("completed", CommandText.number(store.completedAll().size())),
				CommandText.keyValue("completed races", CommandText.number(store.getCompletedRaces().size())),
				CommandText.keyValue("daily", CommandText.value(store.active(QuestCategory.DAILY).size() + " / " + store.completed(QuestCategory.DAILY).size())),
				CommandText.keyValue("weekly", CommandText.value(store.active(QuestCategory.WEEKLY).size() + " / " + store.completed(QuestCategory.WEEKLY).size())),
				CommandText.keyValue("required", CommandText.value(store.active(QuestCategory.REQUIRED).size() + " / " + store.completed(QuestCategory.REQUIRED).size())),
				CommandText.keyValue("repeatable", CommandText.value(store.active(QuestCategory.REPEATABLE).size() + " / " + store.completed(QuestCategory.REPEATABLE).size())),
				CommandText.keyValue("race prestige", CommandText.value(store.active(QuestCategory.RACE_PRESTIGE).size() + " / " + store.completed(QuestCategory.RACE_PRESTIGE).size()))
		));

		return 1;
	}

	private static int handlePlayerQuestList(CommandContext<CommandSourceStack> ctx, ServerPlayer player, QuestListMode mode, QuestCategory category) {
		// Ids without a registered definition are dropped, so the listed count can be lower than
		// what the store holds. The command result is the number of lines shown.
		STExtrasQuestStorage store = ((ISTExtrasQuests) player).stextras$getQuests();

		Set<ResourceLocation> ids = switch (mode) {
			// ALL merges both sets into one HashSet, so an id present in both appears once. This
			// case ignores the category while gathering, and the filter below applies it.
			case ALL -> {
				Set<ResourceLocation> all = new HashSet<>(store.activeAll());
				all.addAll(store.completedAll());
				yield all;
			}
			case ACTIVE -> new HashSet<>(category == null ? store.activeAll() : store.active(category));
			case COMPLETED -> new HashSet<>(category == null ? store.completedAll() : store.completed(category));
		};

		// Resolves each id through the registry, drops unknown ones, filters by category and sorts
		// by id string.
		List<QuestDefinition> list = ids.stream()
				.map(QuestRegistry.INSTANCE::byId)
				.filter(Objects::nonNull)
				.filter(quest -> category == null || quest.category == category)
				.sorted(Comparator.comparing(quest -> quest.id.toString()))
				.toList();

		// The title reads like "player quests for <name> [completed] [weekly]", and the category
		// part is omitted when none is given.
		sendQuestList(ctx, store, "player quests for " + CommandSupport.nameOf(player) + " [" + mode.name().toLowerCase() + "]" + formatCategorySuffix(category), list);
		return list.size();
	}

	private static void sendQuestList(CommandContext<CommandSourceStack> ctx, STExtrasQuestStorage store, String title, List<QuestDefinition> list) {
		List<Component> lines = new ArrayList<>();
		// The count line always comes first. An empty list adds a single "no quests found" label
		// and returns early.
		lines.add(CommandText.keyValue("count", CommandText.number(list.size())));

		if (list.isEmpty()) {
			lines.add(CommandText.label("no quests found"));
			CommandSupport.panel(ctx, title, lines);
			return;
		}

		// Each snapshot is taken once per listing, so every line does a set lookup. A null store
		// (the catalog) gives empty sets, which makes every line idle.
		Set<ResourceLocation> activeAll = store == null ? Set.of() : new HashSet<>(store.activeAll());
		Set<ResourceLocation> completedAll = store == null ? Set.of() : new HashSet<>(store.completedAll());

		for (QuestDefinition quest : list) {
			lines.add(formatQuestLine(store, activeAll, completedAll, quest));
		}

		CommandSupport.panel(ctx, title, lines);
	}

	private static Component formatQuestLine(STExtrasQuestStorage store, Set<ResourceLocation> activeAll, Set<ResourceLocation> completedAll, QuestDefinition quest) {
		// Completed is checked before active, so an id in both sets shows as green "completed".
		// One in neither shows as gray "idle".
		boolean completed = completedAll.contains(quest.id);
		boolean active = activeAll.contains(quest.id);

		ChatFormatting stateColor = completed ? ChatFormatting.GREEN : active ? ChatFormatting.YELLOW : ChatFormatting.GRAY;
		String stateText = completed ? "completed" : active ? "active" : "idle";
		int progress = store == null ? 0 : store.getProgress(quest.id);
		// The requirement is floored at 1. For example, an amount of 0 with no progress shows
		// "0/1" in yellow rather than "0/0".
		int required = Math.max(1, quest.amount);

		// A null or blank name falls back to the id string.
		String questName = quest.name == null || quest.name.isBlank() ? quest.id.toString() : quest.name;
		MutableComponent line = Component.empty()
				.append(CommandText.value(questName))
				.append(Component.literal(" "))
				.append(CommandText.tag(stateText, stateColor))
				.append(Component.literal(" "))
				.append(CommandText.label(quest.creator.name().toLowerCase()))
				.append(Component.literal(" -> ").withStyle(ChatFormatting.DARK_GRAY))
				.append(CommandText.value(targetSummary(quest)));

		// The progress tag is left out when noAmountRequired() holds. It turns green once progress
		// meets the requirement: "3/3" is green and "2/3" is yellow.
		if (!quest.noAmountRequired()) {
			ChatFormatting progressColor = progress >= required ? ChatFormatting.GREEN : ChatFormatting.YELLOW;
			line.append(Component.literal(" "))
					.append(CommandText.tag(progress + "/" + required, progressColor));
		}

		// Only REQUIRED quests carry a prestige tag, e.g. "p2" in light purple.
		if (quest.category == QuestCategory.REQUIRED) {
			line.append(Component.literal(" "))
					.append(CommandText.tag("p" + quest.prestige, ChatFormatting.LIGHT_PURPLE));
		}

		line.append(Component.literal(" ").withStyle(ChatFormatting.DARK_GRAY))
				.append(Component.literal("(").withStyle(ChatFormatting.DARK_GRAY))
				.append(CommandText.resource(quest.id))
				.append(Component.literal(")").withStyle(ChatFormatting.DARK_GRAY));

		return line;
	}

	/**
	 * A single target type prints on its own. Several print as the List's toString form, "[a, b]".
	 * With no types, the mob category name is used, or "Any" when that is null.
	 */
	private static String targetSummary(QuestDefinition quest) {
		if (!quest.types.isEmpty()) {
			return quest.types.size() == 1 ? quest.types.get(0).toString() : quest.types.toString();
		}

		return quest.mobCategory != null ? quest.mobCategory.name() : "Any";
	}

	private static int handleQuestAdd(CommandContext<CommandSourceStack> ctx, ServerPlayer player, ResourceLocation id) {
		// An unknown id is reported as a failure and returns 0 before anything is written.
		QuestDefinition quest = QuestRegistry.INSTANCE.byId(id);
		if (quest == null) {
			CommandSupport.failure(ctx, questActionLine("unknown quest", player, id));
			return 0;
		}

		// Adds through the STExtarsStorage.Quests helper instead of the store directly.
		STExtarsStorage.Quests.addActive(player, id);
		CommandSupport.success(ctx, questActionLine("quest added", player, id), true);
		return 1;
	}

	private static int handleQuestRemove(CommandContext<CommandSourceStack> ctx, ServerPlayer player, ResourceLocation id) {
		// No registry lookup happens, so an id whose definition is gone can still be removed. The
		// command always reports success and returns 1, whether or not the id was active.
		STExtarsStorage.Quests.removeActive(player, id);
		CommandSupport.success(ctx, questActionLine("quest removed", player, id), true);
		return 1;
	}

	private static int handleQuestComplete(CommandContext<CommandSourceStack> ctx, ServerPlayer player, ResourceLocation id) {
		QuestDefinition quest = QuestRegistry.INSTANCE.byId(id);
		if (quest == null) {
			CommandSupport.failure(ctx, questActionLine("unknown quest", player, id));
			return 0;
		}

		STExtrasQuestStorage store = ((ISTExtrasQuests) player).stextras$getQuests();
		// The storage is updated before the completion event fires, so listeners already see the
		// quest as completed. The reward is granted last.
		store.markCompleted(id);
		STPlayerEvents.fireQuestCompleted(player, id);
		QuestRewardService.grant(player, quest);

		CommandSupport.success(ctx, questActionLine("quest completed", player, id), true);
		return 1;
	}

	/**
	 * Returns the number of quests completed, which becomes the command result; 0 when nothing
	 * matched. The store is synced once after the loop instead of once per quest.
	 */
	private static int handleQuestCompleteAll(CommandContext<CommandSourceStack> ctx, ServerPlayer player, QuestCategory category) {
		STExtrasQuestStorage store = ((ISTExtrasQuests) player).stextras$getQuests();
		Collection<ResourceLocation> activeIds = category == null ? store.activeAll() : store.active(category);
		// Iterates in sorted id order, so events and rewards fire in a predictable sequence.
		List<ResourceLocation> ids = CommandSupport.sortIds(activeIds);

		int completed = 0;
		int skipped = 0;

		for (ResourceLocation id : ids) {
			QuestDefinition quest = QuestRegistry.INSTANCE.byId(id);
			// Skips ids with no definition and ids whose definition belongs to a different
			// category. For example, 3 active daily ids with one unknown gives "-> 2 [daily]
			// [skipped 1]".
			if (quest == null || (category != null && quest.category != category)) {
				skipped++;
				continue;
			}

			// Each quest follows the same sequence as single completion: mark completed, fire the
			// event, grant the reward.
			store.markCompleted(id);
			STPlayerEvents.fireQuestCompleted(player, id);
			QuestRewardService.grant(player, quest);
			completed++;
		}

		// A single sync after all completions, sent only if something changed the store.
		if (store.isDirty()) {
			store.syncAllTo(player);
			store.clearDirty();
		}

		MutableComponent message = Component.empty()
				.append(CommandText.label("completed active quests"))
				.append(Component.literal(" "))
				.append(CommandText.player(player))
				.append(Component.literal(" -> ").withStyle(ChatFormatting.DARK_GRAY))
				.append(CommandText.number(completed));

		if (category != null) {
			// Uses the short label, so RACE_PRESTIGE shows as "race" here, while list titles show
			// "race_prestige".
			message.append(Component.literal(" ")).append(CommandText.tag(categoryLabel(category), ChatFormatting.AQUA));
		}

		if (skipped > 0) {
			message.append(Component.literal(" ")).append(CommandText.tag("skipped " + skipped, ChatFormatting.DARK_GRAY));
		}

		CommandSupport.success(ctx, message, true);
		return completed;
	}

	private static int handleRepeatableCooldownReset(CommandContext<CommandSourceStack> ctx, ServerPlayer player, ResourceLocation id) {
		// The definition must exist and be REPEATABLE. Either failure returns 0 and changes
		// nothing.
		QuestDefinition quest = QuestRegistry.INSTANCE.byId(id);
		if (quest == null) {
			CommandSupport.failure(ctx, questActionLine("unknown quest", player, id));
			return 0;
		}

		if (quest.category != QuestCategory.REPEATABLE) {
			CommandSupport.failure(ctx, questActionLine("not a repeatable quest", player, id));
			return 0;
		}

		STExtrasQuestStorage store = ((ISTExtrasQuests) player).stextras$getQuests();
		// The remaining time is read before clearing, so the message can show how much cooldown
		// was removed.
		long remaining = store.cooldownRemaining(id);
		store.clearCooldown(id);
		// After the cooldown is cleared, the repeatable is offered to start again right away.
		RepeatableQuestService.tryStartRepeatable(player, id);

		if (store.isDirty()) {
			store.syncAllTo(player);
			store.clearDirty();
		}

		MutableComponent message = Component.empty()
				.append(CommandText.label("repeatable cooldown reset"))
				.append(Component.literal(" "))
				.append(CommandText.player(player))
				.append(Component.literal(" -> ").withStyle(ChatFormatting.DARK_GRAY))
				.append(CommandText.namedResource(id));

		// The duration tag appears only when a cooldown was actually running.
		if (remaining > 0) {
			message.append(Component.literal(" ")).append(CommandText.tag(CommandSupport.formatDuration(remaining), ChatFormatting.AQUA));
		}

		CommandSupport.success(ctx, message, true);
		return 1;
	}

	private static int handleRepeatableCooldownResetAll(CommandContext<CommandSourceStack> ctx, ServerPlayer player) {
		// Every repeatable definition is cleared, but only those that were still cooling count.
		// For example, 4 repeatables with 1 cooling are all cleared and the result is 1.
		STExtrasQuestStorage store = ((ISTExtrasQuests) player).stextras$getQuests();
		int reset = 0;

		for (QuestDefinition quest : QuestRegistry.INSTANCE.byCategory(QuestCategory.REPEATABLE)) {
			if (store.cooldownRemaining(quest.id) > 0) {
				reset++;
			}

			store.clearCooldown(quest.id);
		}

		// Runs once after every cooldown is cleared, so repeatables are reapplied together before
		// the single sync.
		RepeatableQuestService.ensureRepeatablesApplied(player);
		if (store.isDirty()) {
			store.syncAllTo(player);
			store.clearDirty();
		}

		MutableComponent message = Component.empty()
				.append(CommandText.label("reset repeatable cooldowns"))
				.append(Component.literal(" "))
				.append(CommandText.player(player))
				.append(Component.literal(" -> ").withStyle(ChatFormatting.DARK_GRAY))
				.append(CommandText.number(reset));

		CommandSupport.success(ctx, message, true);
		return reset;
	}

	/**
	 * Formats the shared "label player -> quest" message used by the single-quest handlers for
	 * both success and failure.
	 */
	private static Component questActionLine(String label, ServerPlayer player, ResourceLocation id) {
		return Component.empty()
				.append(CommandText.label(label))
				.append(Component.literal(" "))
				.append(CommandText.player(player))
				.append(Component.literal(" -> ").withStyle(ChatFormatting.DARK_GRAY))
				.append(CommandText.namedResource(id));
	}

	private static CompletableFuture<Suggestions> suggestAllQuestIds(CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
		// Draws from every registered quest id, for commands where the quest is not yet active.
		return CommandSupport.suggestQuestIds(builder, CommandSupport::allQuestIds);
	}

	private static CompletableFuture<Suggestions> suggestCurrentQuestIdsForSelf(CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
		return suggestCurrentQuestIds(CommandSupport.self(ctx), builder);
	}

	private static CompletableFuture<Suggestions> suggestCurrentQuestIdsForTarget(CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
		// Reads the parsed "player" argument, so it offers that player's active ids instead of the
		// caller's.
		return suggestCurrentQuestIds(CommandSupport.target(ctx, "player"), builder);
	}

	private static CompletableFuture<Suggestions> suggestRepeatableQuestIds(CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
		return CommandSupport.suggestQuestIds(builder, QuestCommands::repeatableQuestIds);
	}

	private static CompletableFuture<Suggestions> suggestCurrentQuestIds(ServerPlayer player, SuggestionsBuilder builder) {
		// Suggestions come from the player's active quest ids, in the order sortIds gives.
		return CommandSupport.suggestQuestIds(builder, () -> CommandSupport.sortIds(STExtarsStorage.Quests.active(player)));
	}

	/**
	 * Sorts by namespace and then by path, unlike the full-string sort used for list output.
	 */
	private static List<ResourceLocation> repeatableQuestIds() {
		return QuestRegistry.INSTANCE.byCategory(QuestCategory.REPEATABLE).stream()
				.map(quest -> quest.id)
				.sorted(Comparator.comparing(ResourceLocation::getNamespace).thenComparing(ResourceLocation::getPath))
				.toList();
	}

	/**
	 * Gives the lowercased enum name, so RACE_PRESTIGE becomes " [race_prestige]", and an empty
	 * string for null.
	 */
	private static String formatCategorySuffix(QuestCategory category) {
		return category == null ? "" : " [" + category.name().toLowerCase() + "]";
	}

	/**
	 * The switch expression has no default, so a new QuestCategory constant makes this fail to
	 * compile until a label is added. A null category would throw here.
	 */
	private static String categoryLabel(QuestCategory category) {
		return switch (category) {
			case DAILY -> "daily";
			case WEEKLY -> "weekly";
			case REQUIRED -> "required";
			case REPEATABLE -> "repeatable";
			case RACE_PRESTIGE -> "race";
		};
	}

	/**
	 * Carries the command context together with the category chosen by a literal, so one executor
	 * can serve every category.
	 */
	private record CategoryExecution(CommandContext<CommandSourceStack> ctx, QuestCategory category) {}

	/**
	 * Lets each call site pass a lambda that maps a category execution to a command result.
	 */
	@FunctionalInterface
	private interface CategoryExecutor {
		int execute(CategoryExecution execution);
	}

	/**
	 * Attaches five category literals, with "race-prestige" hyphenated, to any builder type and
	 * returns the same builder. The generic bound lets it serve both literal and required-argument
	 * nodes.
	 */
	private static <T extends ArgumentBuilder<CommandSourceStack, T>> T addCategoryLiterals(T builder, CategoryExecutor executor) {
		builder.then(Commands.literal("daily").executes(ctx -> executor.execute(new CategoryExecution(ctx, QuestCategory.DAILY))));
		builder.then(Commands.literal("weekly").executes(ctx -> executor.execute(new CategoryExecution(ctx, QuestCategory.WEEKLY))));
		builder.then(Commands.literal("required").executes(ctx -> executor.execute(new CategoryExecution(ctx, QuestCategory.REQUIRED))));
		builder.then(Commands.literal("repeatable").executes(ctx -> executor.execute(new CategoryExecution(ctx, QuestCategory.REPEATABLE))));
		builder.then(Commands.literal("race-prestige").executes(ctx -> executor.execute(new CategoryExecution(ctx, QuestCategory.RACE_PRESTIGE))));
		return builder;
	}

	// Management commands also accept the short "race" alias.
	private static <T extends ArgumentBuilder<CommandSourceStack, T>> T addManageCategoryLiterals(T builder, CategoryExecutor executor) {
		// Used only under "complete all", so lists and the catalog accept "race-prestige" alone.
		// Here both spellings run the same executor.
		addCategoryLiterals(builder, executor);
		builder.then(Commands.literal("race").executes(ctx -> executor.execute(new CategoryExecution(ctx, QuestCategory.RACE_PRESTIGE))));
		return builder;
	}

	/**
	 * Holds only static builders and handlers, so no instances are created.
	 */
	private QuestCommands() {}
}
