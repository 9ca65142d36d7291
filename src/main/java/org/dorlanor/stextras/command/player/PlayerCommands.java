/*
 * Builds the `player` subtree of `stextras` and implements its handlers for reading and changing
 * per-player values: reincarnation essence, soul grade, and two separate sets of locked skill ids.
 * A subcommand given no player argument acts on the command source itself through
 * `CommandSupport.self`. Reads go through the player cast to `ISTExtrasPlayer`. Essence, soul
 * grade and normal locks are written through `STExtarsStorage.Player`, while admin locks and both
 * clear commands call `ISTExtrasPlayer` methods directly. Lock commands first make sure the skill
 * is registered and owned, learning it if needed, and messages are assembled by small line
 * builders over `CommandText`.
 */
package org.dorlanor.stextras.command.player;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.TensuraSkillInstance;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.command.support.CommandSupport;
import org.dorlanor.stextras.command.support.CommandText;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.storage.player.ISTExtrasPlayer;

public final class PlayerCommands {
    /**
     * The permission level 2 check sits on the `player` literal, so it gates every subcommand
     * beneath it. `summary` without an argument reports on the caller.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        return Commands.literal("player")
                .requires(src -> src.hasPermission(2))
                .then(Commands.literal("summary")
                        .executes(ctx -> handleSummary(ctx, CommandSupport.self(ctx)))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> handleSummary(ctx, EntityArgument.getPlayer(ctx, "player")))))
                .then(buildEssenceCommands())
                .then(buildSoulGradeCommands())
                .then(buildLockedSkillsCommands())
                .then(buildAdminLockedSkillsCommands());
    }

    /**
     * `set` rejects negative amounts at parse time through `integer(0)`. `add` accepts any int, so
     * a negative delta subtracts, and the handler clamps the result at zero instead.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildEssenceCommands() {
        return Commands.literal("essence")
                .then(Commands.literal("get")
                        .executes(ctx -> handleEssenceGet(ctx, CommandSupport.self(ctx)))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> handleEssenceGet(ctx, EntityArgument.getPlayer(ctx, "player")))))
                .then(Commands.literal("set")
                        .then(Commands.argument("amount", IntegerArgumentType.integer(0))
                                .executes(ctx -> handleEssenceSet(ctx, CommandSupport.self(ctx), IntegerArgumentType.getInteger(ctx, "amount")))
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> handleEssenceSet(
                                                ctx,
                                                EntityArgument.getPlayer(ctx, "player"),
                                                IntegerArgumentType.getInteger(ctx, "amount"))))))
                .then(Commands.literal("add")
                        .then(Commands.argument("amount", IntegerArgumentType.integer())
                                .executes(ctx -> handleEssenceAdd(ctx, CommandSupport.self(ctx), IntegerArgumentType.getInteger(ctx, "amount")))
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> handleEssenceAdd(
                                                ctx,
                                                EntityArgument.getPlayer(ctx, "player"),
                                                IntegerArgumentType.getInteger(ctx, "amount"))))));
    }

    /**
     * Same shape as `essence`, except the `set` argument is named `value` while `add` uses
     * `amount`. Only `set` is checked at parse time for being at least 0.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildSoulGradeCommands() {
        return Commands.literal("soulgrade")
                .then(Commands.literal("get")
                        .executes(ctx -> handleSoulGradeGet(ctx, CommandSupport.self(ctx)))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> handleSoulGradeGet(ctx, EntityArgument.getPlayer(ctx, "player")))))
                .then(Commands.literal("set")
                        .then(Commands.argument("value", IntegerArgumentType.integer(0))
                                .executes(ctx -> handleSoulGradeSet(ctx, CommandSupport.self(ctx), IntegerArgumentType.getInteger(ctx, "value")))
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> handleSoulGradeSet(
                                                ctx,
                                                EntityArgument.getPlayer(ctx, "player"),
                                                IntegerArgumentType.getInteger(ctx, "value"))))))
                .then(Commands.literal("add")
                        .then(Commands.argument("amount", IntegerArgumentType.integer())
                                .executes(ctx -> handleSoulGradeAdd(ctx, CommandSupport.self(ctx), IntegerArgumentType.getInteger(ctx, "amount")))
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> handleSoulGradeAdd(
                                                ctx,
                                                EntityArgument.getPlayer(ctx, "player"),
                                                IntegerArgumentType.getInteger(ctx, "amount"))))));
    }

    /**
     * `lock` and `unlock` suggest every registered skill id, not just those the player owns or has
     * locked, so the id is validated only inside the handlers. `list` and `clear` take no id.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildLockedSkillsCommands() {
        return Commands.literal("locked-skills")
                .then(Commands.literal("list")
                        .executes(ctx -> handleLockedSkillList(ctx, CommandSupport.self(ctx)))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> handleLockedSkillList(ctx, EntityArgument.getPlayer(ctx, "player")))))
                .then(Commands.literal("lock")
                        .then(Commands.argument("id", ResourceLocationArgument.id())
                                .suggests(PlayerCommands::suggestAllSkillIds)
                                .executes(ctx -> handleLockedSkillLock(ctx, CommandSupport.self(ctx), ResourceLocationArgument.getId(ctx, "id")))
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> handleLockedSkillLock(
                                                ctx,
                                                EntityArgument.getPlayer(ctx, "player"),
                                                ResourceLocationArgument.getId(ctx, "id"))))))
                .then(Commands.literal("unlock")
                        .then(Commands.argument("id", ResourceLocationArgument.id())
                                .suggests(PlayerCommands::suggestAllSkillIds)
                                .executes(ctx -> handleLockedSkillUnlock(ctx, CommandSupport.self(ctx), ResourceLocationArgument.getId(ctx, "id")))
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> handleLockedSkillUnlock(
                                                ctx,
                                                EntityArgument.getPlayer(ctx, "player"),
                                                ResourceLocationArgument.getId(ctx, "id"))))))
                .then(Commands.literal("clear")
                        .executes(ctx -> handleLockedSkillClear(ctx, CommandSupport.self(ctx)))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> handleLockedSkillClear(ctx, EntityArgument.getPlayer(ctx, "player")))));
    }

    /**
     * Mirrors `locked-skills` but routes to the admin handlers, which work on a separate set of
     * ids kept on the player.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildAdminLockedSkillsCommands() {
        return Commands.literal("admin-locked-skills")
                .then(Commands.literal("list")
                        .executes(ctx -> handleAdminLockedSkillList(ctx, CommandSupport.self(ctx)))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> handleAdminLockedSkillList(ctx, EntityArgument.getPlayer(ctx, "player")))))
                .then(Commands.literal("lock")
                        .then(Commands.argument("id", ResourceLocationArgument.id())
                                .suggests(PlayerCommands::suggestAllSkillIds)
                                .executes(ctx -> handleAdminLockedSkillLock(ctx, CommandSupport.self(ctx), ResourceLocationArgument.getId(ctx, "id")))
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> handleAdminLockedSkillLock(
                                                ctx,
                                                EntityArgument.getPlayer(ctx, "player"),
                                                ResourceLocationArgument.getId(ctx, "id"))))))
                .then(Commands.literal("unlock")
                        .then(Commands.argument("id", ResourceLocationArgument.id())
                                .suggests(PlayerCommands::suggestAllSkillIds)
                                .executes(ctx -> handleAdminLockedSkillUnlock(ctx, CommandSupport.self(ctx), ResourceLocationArgument.getId(ctx, "id")))
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(ctx -> handleAdminLockedSkillUnlock(
                                                ctx,
                                                EntityArgument.getPlayer(ctx, "player"),
                                                ResourceLocationArgument.getId(ctx, "id"))))))
                .then(Commands.literal("clear")
                        .executes(ctx -> handleAdminLockedSkillClear(ctx, CommandSupport.self(ctx)))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> handleAdminLockedSkillClear(ctx, EntityArgument.getPlayer(ctx, "player")))));
    }

    /**
     * The cast requires the target's runtime class to implement `ISTExtrasPlayer`. The summary
     * shows only the sizes of the two lock sets, not their ids, and always returns 1.
     */
    private static int handleSummary(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        ISTExtrasPlayer data = (ISTExtrasPlayer) target;
        CommandSupport.panel(ctx, "player summary", List.of(
                CommandText.keyValue("player", CommandText.player(target)),
                CommandText.keyValue("essence", CommandText.number(data.getReincarnationEssence())),
                CommandText.keyValue("soul grade", CommandText.number(data.getSoulGrade())),
                CommandText.keyValue("locked skills", CommandText.number(data.getLockedSkills().size())),
                CommandText.keyValue("admin locked skills", CommandText.number(data.getAdminLockedSkills().size()))));
        return 1;
    }

    /**
     * Stores the amount as given, since the parser already guarantees it is at least 0. Write
     * handlers pass `true` as the last `success` argument, whereas the get handlers pass `false`
     * to `info`.
     */
    private static int handleEssenceSet(CommandContext<CommandSourceStack> ctx, ServerPlayer target, int amount) {
        STExtarsStorage.Player.setReincarnationEssence(target, amount);
        CommandSupport.success(ctx, statLine("essence set", target, CommandText.number(amount)), true);
        return 1;
    }

    private static int handleEssenceAdd(CommandContext<CommandSourceStack> ctx, ServerPlayer target, int delta) {
        ISTExtrasPlayer data = (ISTExtrasPlayer) target;
        // Clamps at zero: with 5 essence and a delta of -8, 5 + -8 = -3 becomes 0 and the message
        // reads (-8 -> 0). The sum is plain int arithmetic, so a result past `Integer.MAX_VALUE`
        // wraps negative and then clamps to 0.
        int after = Math.max(0, data.getReincarnationEssence() + delta);
        STExtarsStorage.Player.setReincarnationEssence(target, after);
        CommandSupport.success(ctx, adjustedStatLine("essence updated", target, delta, after), true);
        return 1;
    }

    /**
     * Returns the essence itself as the command result rather than 1, so a caller capturing the
     * result gets the value, and 0 essence yields 0.
     */
    private static int handleEssenceGet(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        int value = ((ISTExtrasPlayer) target).getReincarnationEssence();
        CommandSupport.info(ctx, statLine("essence", target, CommandText.number(value)), false);
        return value;
    }

    /**
     * The parser already guarantees that `value` is at least 0, so it is stored unchanged.
     */
    private static int handleSoulGradeSet(CommandContext<CommandSourceStack> ctx, ServerPlayer target, int value) {
        STExtarsStorage.Player.setSoulGrade(target, value);
        CommandSupport.success(ctx, statLine("soul grade set", target, CommandText.number(value)), true);
        return 1;
    }

    private static int handleSoulGradeAdd(CommandContext<CommandSourceStack> ctx, ServerPlayer target, int delta) {
        ISTExtrasPlayer data = (ISTExtrasPlayer) target;
        // Same clamp as essence: a grade of 2 with a delta of -5 gives -3, stored as 0.
        int after = Math.max(0, data.getSoulGrade() + delta);
        STExtarsStorage.Player.setSoulGrade(target, after);
        CommandSupport.success(ctx, adjustedStatLine("soul grade updated", target, delta, after), true);
        return 1;
    }

    /**
     * Like `handleEssenceGet`, the command result is the soul grade itself.
     */
    private static int handleSoulGradeGet(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        int value = ((ISTExtrasPlayer) target).getSoulGrade();
        CommandSupport.info(ctx, statLine("soul grade", target, CommandText.number(value)), false);
        return value;
    }

    /**
     * `ok` says whether the caller may go on to record the lock. `granted` says the skill was
     * newly learned during the check, which only changes the success label. `message` is read only
     * when `ok` is false and is empty otherwise.
     */
    private record SkillEnsureResult(boolean ok, boolean granted, Component message) {
    }

    /**
     * Resolves the id in the skill registry, then makes sure the target owns it. If the skill is
     * already owned, it returns ok without granting; otherwise it learns a new
     * `TensuraSkillInstance`. It fails with an explanatory message when the id is null, does not
     * map to a `ManasSkill`, the target has no skill storage, or learning leaves the skill absent.
     */
    private static SkillEnsureResult ensureSkillExistsAndOwned(ServerPlayer target, ResourceLocation id) {
        if (id == null) {
            return new SkillEnsureResult(false, false, CommandText.label("invalid skill id"));
        }

        // The lookup is taken as `Object` and narrowed by a pattern match, so a missing entry and
        // a non-`ManasSkill` entry both fall through to the "unknown skill" result at the end.
        Object rawSkill = SkillAPI.getSkillRegistry().get(id);
        if (rawSkill instanceof ManasSkill skill) {
            SkillStorage storage = SkillAPI.getSkillsFrom(target);
            if (storage == null) {
                return new SkillEnsureResult(
                        false,
                        false,
                        Component.empty()
                                .append(CommandText.label("could not access skills for"))
                                .append(Component.literal(" "))
                                .append(CommandText.player(target))
                );
            }

            // Already owned: this returns ok with `granted` false, so callers print the plain lock
            // label and nothing is marked dirty.
            if (storage.getSkill(id).isPresent()) {
                return new SkillEnsureResult(true, false, Component.empty());
            }

            TensuraSkillInstance instance = new TensuraSkillInstance(skill);
            boolean learned = SkillHelper.learnSkill(target, instance, -1);
            // Counts as a failure only when `learnSkill` returns false and the storage still lacks
            // the skill. A false return with the skill now present still proceeds as a grant.
            if (!learned && storage.getSkill(id).isEmpty()) {
                return new SkillEnsureResult(false, false, skillLine("failed to grant skill", target, id));
            }

            // Reached only once the skill is present after learning, and flags the storage as
            // changed before reporting `granted`.
            storage.markDirty();
            return new SkillEnsureResult(true, true, Component.empty());
        }

        return new SkillEnsureResult(false, false, skillLine("unknown skill", target, id));
    }

    /**
     * The skill is ensured, and possibly granted, before the lock is recorded. If `lockSkill` then
     * returns false because the id is already locked, the command fails but any grant made by
     * `ensureSkillExistsAndOwned` stays in place.
     */
    private static int handleLockedSkillLock(CommandContext<CommandSourceStack> ctx, ServerPlayer target, ResourceLocation id) {
        SkillEnsureResult ensure = ensureSkillExistsAndOwned(target, id);
        if (!ensure.ok()) {
            CommandSupport.failure(ctx, ensure.message());
            return 0;
        }

        if (!STExtarsStorage.Player.lockSkill(target, id)) {
            CommandSupport.failure(ctx, skillLine("skill already locked", target, id));
            return 0;
        }

        // The label distinguishes a lock that also granted the skill from a lock on a skill the
        // player already had.
        String label = ensure.granted() ? "skill granted and locked" : "skill locked";
        CommandSupport.success(ctx, skillLine(label, target, id), true);
        return 1;
    }

    /**
     * Does no registry or ownership check. It relies only on `unlockSkill` returning false when
     * the id was not in the lock set, which becomes a failure with result 0.
     */
    private static int handleLockedSkillUnlock(CommandContext<CommandSourceStack> ctx, ServerPlayer target, ResourceLocation id) {
        if (!STExtarsStorage.Player.unlockSkill(target, id)) {
            CommandSupport.failure(ctx, skillLine("skill was not locked", target, id));
            return 0;
        }

        CommandSupport.success(ctx, skillLine("skill unlocked", target, id), true);
        return 1;
    }

    /**
     * Reads the size before clearing, since afterwards it would be 0. It returns 1 even when the
     * set was already empty, and clears through `ISTExtrasPlayer` rather than
     * `STExtarsStorage.Player`.
     */
    private static int handleLockedSkillClear(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        ISTExtrasPlayer data = (ISTExtrasPlayer) target;
        int count = data.getLockedSkills().size();
        data.clearLockedSkills();
        CommandSupport.success(ctx, clearLine("locked skills cleared", target, count), true);
        return 1;
    }

    /**
     * Ids pass through `CommandSupport.sortIds` before display. The command result is the number
     * of locked ids, so an empty set gives 0.
     */
    private static int handleLockedSkillList(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        List<ResourceLocation> list = CommandSupport.sortIds(((ISTExtrasPlayer) target).getLockedSkills());
        CommandSupport.panel(ctx, "locked skills", buildSkillPanelLines(target, list, "no skills currently locked"));
        return list.size();
    }

    /**
     * Same flow as the normal lock, but records the id with `addAdminLockedSkill`, whose false
     * return means the id was already in the admin set. As with the normal lock, a grant made just
     * before a failure is kept.
     */
    private static int handleAdminLockedSkillLock(CommandContext<CommandSourceStack> ctx, ServerPlayer target, ResourceLocation id) {
        SkillEnsureResult ensure = ensureSkillExistsAndOwned(target, id);
        if (!ensure.ok()) {
            CommandSupport.failure(ctx, ensure.message());
            return 0;
        }

        ISTExtrasPlayer data = (ISTExtrasPlayer) target;
        if (!data.addAdminLockedSkill(id)) {
            CommandSupport.failure(ctx, skillLine("skill already admin locked", target, id));
            return 0;
        }

        String label = ensure.granted() ? "skill granted and admin locked" : "skill admin locked";
        CommandSupport.success(ctx, skillLine(label, target, id), true);
        return 1;
    }

    /**
     * Touches only the admin set. A false return from `removeAdminLockedSkill` means the id was
     * not there, and the command fails with 0.
     */
    private static int handleAdminLockedSkillUnlock(CommandContext<CommandSourceStack> ctx, ServerPlayer target, ResourceLocation id) {
        ISTExtrasPlayer data = (ISTExtrasPlayer) target;
        if (!data.removeAdminLockedSkill(id)) {
            CommandSupport.failure(ctx, skillLine("skill was not admin locked", target, id));
            return 0;
        }

        CommandSupport.success(ctx, skillLine("admin lock removed", target, id), true);
        return 1;
    }

    /**
     * Same count-then-clear order as `handleLockedSkillClear`, applied to the admin set, and it
     * also always returns 1.
     */
    private static int handleAdminLockedSkillClear(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        ISTExtrasPlayer data = (ISTExtrasPlayer) target;
        int count = data.getAdminLockedSkills().size();
        data.clearAdminLockedSkills();
        CommandSupport.success(ctx, clearLine("admin locked skills cleared", target, count), true);
        return 1;
    }

    /**
     * Result is the size of the admin set, so 0 when nothing is admin locked.
     */
    private static int handleAdminLockedSkillList(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        List<ResourceLocation> list = CommandSupport.sortIds(((ISTExtrasPlayer) target).getAdminLockedSkills());
        CommandSupport.panel(
                ctx,
                "admin locked skills",
                buildSkillPanelLines(target, list, "no skills currently admin locked")
        );
        return list.size();
    }

    /**
     * Builds "label player -> value" with a dark gray arrow. The value is copied before it is
     * appended, so the caller's component is not attached as a sibling here.
     */
    private static Component statLine(String label, ServerPlayer target, Component value) {
        return Component.empty()
                .append(CommandText.label(label))
                .append(Component.literal(" "))
                .append(CommandText.player(target))
                .append(Component.literal(" -> ").withStyle(ChatFormatting.DARK_GRAY))
                .append(value.copy());
    }

    /**
     * Example: label "essence updated", delta -8 and after 0 render as essence updated, then the
     * player, then (-8 -> 0), with the parentheses and arrow in dark gray. The delta goes through
     * `CommandText.signedNumber` and the result through `CommandText.number`.
     */
    private static Component adjustedStatLine(String label, ServerPlayer target, int delta, int after) {
        return Component.empty()
                .append(CommandText.label(label))
                .append(Component.literal(" "))
                .append(CommandText.player(target))
                .append(Component.literal(" (").withStyle(ChatFormatting.DARK_GRAY))
                .append(CommandText.signedNumber(delta))
                .append(Component.literal(" -> ").withStyle(ChatFormatting.DARK_GRAY))
                .append(CommandText.number(after))
                .append(Component.literal(")").withStyle(ChatFormatting.DARK_GRAY));
    }

    /**
     * Same layout as `statLine`, but ends with the skill id rendered by
     * `CommandText.namedResource`.
     */
    private static Component skillLine(String label, ServerPlayer target, ResourceLocation id) {
        return Component.empty()
                .append(CommandText.label(label))
                .append(Component.literal(" "))
                .append(CommandText.player(target))
                .append(Component.literal(" -> ").withStyle(ChatFormatting.DARK_GRAY))
                .append(CommandText.namedResource(id));
    }

    /**
     * `count` is the number of ids the set held before it was cleared, as computed by the clear
     * handlers.
     */
    private static Component clearLine(String label, ServerPlayer target, int count) {
        return Component.empty()
                .append(CommandText.label(label))
                .append(Component.literal(" "))
                .append(CommandText.player(target))
                .append(Component.literal(" -> ").withStyle(ChatFormatting.DARK_GRAY))
                .append(CommandText.number(count));
    }

    /**
     * Always starts with a player line and a count line. An empty list adds the single
     * `emptyMessage` label instead of ids, giving 3 lines. Otherwise each id adds a line in the
     * order given, so 4 ids give 6 lines, and callers pass lists already sorted.
     */
    private static List<Component> buildSkillPanelLines(ServerPlayer target, List<ResourceLocation> skills, String emptyMessage) {
        List<Component> lines = new ArrayList<>();
        lines.add(CommandText.keyValue("player", CommandText.player(target)));
        lines.add(CommandText.keyValue("count", CommandText.number(skills.size())));
        if (skills.isEmpty()) {
            lines.add(CommandText.label(emptyMessage));
            return lines;
        }
        skills.stream().map(CommandText::namedResource).forEach(lines::add);
        return lines;
    }

    /**
     * Adapts `CommandSupport.suggestSkillIds` to Brigadier's suggestion provider signature. The
     * context is unused, so suggestions do not depend on the target player or on which lock set is
     * being edited.
     */
    private static CompletableFuture<Suggestions> suggestAllSkillIds(CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        return CommandSupport.suggestSkillIds(builder);
    }

    private PlayerCommands() {
    }
}
