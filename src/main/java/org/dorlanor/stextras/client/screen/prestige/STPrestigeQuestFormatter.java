/*
 * Turns quest definitions into player-facing sentences and colored chat components for the
 * prestige screen's quest and race tooltips. buildQuestTooltip builds the quest tooltip from
 * several parts: a one-sentence objective from createQuestDescription, a compact target from
 * typeSummary, detail and subordinate lines, and a reward block from formatRewardSet. It then lays
 * these out with fixed colors. Most text paths take a shiftDown flag. Without it, long option
 * lists, reward commands and tag lists collapse into short placeholders, and hasExpandableInfo
 * decides whether a Shift hint is appended. The class keeps no state beyond constant sets and
 * colors. Resource ids are shown by their title-cased path, and minecraft:any stands for an
 * unrestricted target.
 */
package org.dorlanor.stextras.client.screen.prestige;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

import org.dorlanor.stextras.quest.definition.QuestDefinition;
import org.dorlanor.stextras.quest.definition.QuestObjectiveType;
import org.dorlanor.stextras.quest.definition.QuestRarity;
import org.dorlanor.stextras.quest.definition.QuestRewardItem;
import org.dorlanor.stextras.quest.definition.QuestRewardSet;
import org.dorlanor.stextras.quest.definition.QuestRewardSkill;
import org.dorlanor.stextras.quest.definition.QuestSubordinateMode;
import org.dorlanor.stextras.storage.STExtarsStorage;

public final class STPrestigeQuestFormatter {
	
    /**
     * Matched against a resource id's path only, so an id from any namespace with one of these
     * paths counts as a spirit level in spiritRequirement.
     */
    private static final Set<String> SPIRIT_LEVELS = Set.of(
            "lesser",
            "medium",
            "greater",
            "lord"
    );

    /**
     * Also matched by path alone. spiritRequirement files ids matching neither set under elements
     * as well.
     */
    private static final Set<String> SPIRIT_ELEMENTS = Set.of(
            "darkness",
            "earth",
            "fire",
            "light",
            "space",
            "water",
            "wind",
            "holy",
            "unidentified"
    );

    /**
     * Plain RGB values without an alpha byte, passed to Component.withColor for the tooltip's
     * titles, labels, values, status, rewards and hints.
     */
    private static final int COLOR_TITLE = 0xFFAA00;
    private static final int COLOR_LABEL = 0xAAAAAA;
    private static final int COLOR_TEXT = 0xFFFFFF;
    private static final int COLOR_MUTED = 0x888888;
    private static final int COLOR_SUCCESS = 0x55FF55;
    private static final int COLOR_REWARD = 0xFFFF55;
    private static final int COLOR_HINT = 0x55FFFF;
    private static final int COLOR_WARNING = 0xFF5555;

    /**
     * Drops the namespace and title-cases the path, so an id like ns:some_race shows as "Some
     * Race".
     */
    public static String prettyRaceName(ResourceLocation id) {
        String path = id.getPath();
        return formatTypeName(path);
    }

    /**
     * A null rarity falls back to white, the same as NOVICE. MASTER reuses the gold of
     * COLOR_TITLE.
     */
    public static int colorForRarity(QuestRarity rarity) {
        if (rarity == null) {
            return 0xFFFFFF;
        }

        return switch (rarity) {
            case NOVICE -> 0xFFFFFF;
            case ADEPT -> 0x55FF55;
            case INTERMEDIATE -> 0x5555FF;
            case EXPERT -> 0xAA00AA;
            case MASTER -> 0xFFAA00;
        };
    }

    /**
     * pxMax is measured in on-screen pixels while font.width is unscaled, so the limit is divided
     * by the render scale first. For example, pxMax 100 at scale 0.5 allows 200 unscaled pixels.
     * Text that already fits is returned unchanged; otherwise characters are kept while they plus
     * the ellipsis still fit.
     */
    public static String trimToWidthScaled(Font font, String text, int pxMax, float scale) {
        // The 0.001 floor keeps a zero or negative scale from dividing by zero or producing a
        // negative limit.
        int maxUnscaled = (int)Math.floor(pxMax / Math.max(0.001f, scale));

        if (font.width(text) <= maxUnscaled) {
            return text;
        }

        String ellipsis = "...";
        int ellipsisWidth = font.width(ellipsis);
        int width = 0;

        StringBuilder out = new StringBuilder();

        // Widths are summed one char at a time, so kerning between characters is ignored. The loop
        // stops at the first char that would push the text plus "..." past the limit.
        for (int i = 0; i < text.length(); i++) {
            int charWidth = font.width(String.valueOf(text.charAt(i)));

            if (width + charWidth + ellipsisWidth > maxUnscaled) {
                break;
            }

            out.append(text.charAt(i));
            width += charWidth;
        }

        // Reached only when truncation happened, so the ellipsis is added even if no character fit
        // at all.
        out.append(ellipsis);

        return out.toString();
    }

    /**
     * Builds the headline sentence from the objective type, the target summary and the required
     * amount. For example, KILL with types [minecraft:zombie] and amount 3 gives "Kill 3
     * Zombies.". q.creator and q.types must be non-null, because the switch and targetSummary read
     * them directly.
     */
    public static String createQuestDescription(QuestDefinition q, boolean shiftDown) {
        String name = q.name != null ? q.name : "Unknown quest";
        String type = targetSummary(q, shiftDown);
        // Amounts of zero or below are shown as 1, so a sentence never reads "Kill 0 ...". This
        // also means pluralize never sees 0 from here.
        int amount = Math.max(q.amount, 1);

        // MASTER and NAME omit the amount, and EP_REACH omits the target. Every counted type
        // passes the target through pluralize, which leaves multi-line option lists from
        // optionSummary untouched.
        return switch (q.creator) {
            case MASTER -> String.format("Master %s.", type);
            case KILL -> String.format("Kill %d %s.", amount, pluralize(type, amount));
            case COOK -> String.format("Cook %d %s.", amount, pluralize(type, amount));
            case BREED -> String.format("Breed %d %s.", amount, pluralize(type, amount));
            case CRAFT -> String.format("Craft %d %s.", amount, pluralize(type, amount));
            case MINE -> String.format("Mine %d %s.", amount, pluralize(type, amount));
            case FARM -> String.format("Harvest %d %s.", amount, pluralize(type, amount));
            case NAME -> String.format("Name %s.", type);
            case SMITH_MINECRAFT -> String.format("Smith %d %s using vanilla smithing.", amount, pluralize(type, amount));
            case SMITH_TENSURA -> String.format("Smith %d %s using Tensura smithing.", amount, pluralize(type, amount));
            case SPIRITUAL_DAMAGE -> String.format("Deal %d spiritual damage to %s.", amount, pluralize(type, amount));
            // These types need more than a verb and a target, such as damage filters, enchantment
            // levels, spirit options or skill categories, so each has its own helper.
            case DAMAGE -> damageDescription(q, amount, type, shiftDown);
            case POSSESS -> String.format("Possess %d %s.", amount, pluralize(type, amount));
            case PLUNDER -> String.format("Plunder %d %s.", amount, pluralize(type, amount));
            case SPIRIT_CONTRACT -> String.format(
                    "Form %d %s with %s.",
                    amount,
                    pluralize("spirit contract", amount),
                    spiritRequirement(q, shiftDown)
            );
            case ENCHANT -> enchantDescription(q, amount, shiftDown);
            case MINING_STATION -> String.format("Collect %d %s from the Tensura mining station.", amount, pluralize(type, amount));
            case WOODCUT -> String.format("Collect %d %s from the Tensura woodcutter.", amount, pluralize(type, amount));
            case SPELL_BINDING -> String.format("Bind %d %s through the Tensura spellbinding table.", amount, pluralize(type, amount));
            case EP_REACH -> String.format("Reach at least %d max EP.", amount);
            case EQUIP_EVOLVE -> equipEvolveDescription(q, amount, shiftDown);
            case TRADE -> String.format("Obtain %d %s from villager trading.", amount, pluralize(type, amount));
            case CONSUME -> String.format("Consume %d %s.", amount, pluralize(type, amount));
            case MASTER_TYPE, MASTER_TYPE_MAGIC, MASTER_SUBTYPE_MAGIC -> masterTypeDescription(q, amount, type, shiftDown);
            // Any objective type not listed above falls back to the quest name, or "Unknown quest"
            // when the name is null.
            default -> String.format("Complete the quest: %s.", name);
        };
    }

    /**
     * Always passes shiftDown false, so reward commands appear only as a count plus a Shift
     * prompt.
     */
    public static String formatRewards(QuestDefinition q, int resetCounter) {
        return formatRewards(q, resetCounter, false);
    }

    /**
     * The main reward set is formatted with includeReBoost true, so its RE amount goes through the
     * player's reset-based boost. Subordinate rewards are formatted without it.
     */
    public static String formatRewards(QuestDefinition q, int resetCounter, boolean shiftDown) {
        if (q.rewards == null || q.rewards.isEmpty()) {
            return "None";
        }

        return formatRewardSet(q.rewards, q, resetCounter, shiftDown, true);
    }

    /**
     * Produces the one-line "Target" row. Spirit and enchant quests get their own compact forms,
     * EP_REACH a fixed label, and every other type (or a null creator) lists its target types.
     */
    public static String typeSummary(QuestDefinition q) {
        if (q.creator != null) {
            return switch (q.creator) {
                case SPIRIT_CONTRACT -> compactSpiritSummary(q);
                case ENCHANT -> compactEnchantSummary(q);
                case EP_REACH -> "Max EP";
                default -> typeTargetSummary(q);
            };
        }

        return typeTargetSummary(q);
    }

    /**
     * Lists at most two target names and shows "Various" beyond that, so the row stays one line.
     * q.types must be non-null. If it is empty, the mob category name is used, then "-".
     */
    private static String typeTargetSummary(QuestDefinition q) {
        if (!q.types.isEmpty()) {
            if (q.types.size() > 2) {
                return "Various";
            }

            return q.types.stream()
                    .map(STPrestigeQuestFormatter::formatResourceName)
                    .collect(Collectors.joining(", "));
        }

        if (q.mobCategory != null) {
            return formatTypeName(q.mobCategory.name());
        }

        return "-";
    }

    /**
     * Builds the quest tooltip in a fixed order: title, description, the Rarity, Target and
     * Progress rows, optional Subordinate and Details sections, Rewards, and finally the Shift
     * hint. The title falls back to the quest id when the quest has no name.
     */
    public static MutableComponent buildQuestTooltip(
            QuestDefinition q,
            ResourceLocation id,
            boolean completed,
            int progress,
            int amount,
            boolean showProgress,
            String displayStatus,
            int resetCounter,
            boolean shiftDown
    ) {
        final String title = q.name != null ? q.name : id.toString();
        final String description = createQuestDescription(q, shiftDown);
        final String rarity = q.rarity != null ? q.rarity.name() : "-";
        final int rarityColor = colorForRarity(q.rarity);
        final String types = typeSummary(q);
        // Priority order is an explicit status string, then completion, then progress/amount when
        // showProgress is set. A quest with none of these shows "0/1".
        final String status = displayStatus != null
                ? displayStatus
                : completed
                ? "Completed"
                : showProgress
                ? progress + "/" + amount
                : "0/1";
        // All text parts are computed before any component is built. rewards, details and
        // subordinate lines all receive the same shiftDown, so they expand together when Shift is
        // held.
        final String rewards = formatRewards(q, resetCounter, shiftDown);
        final List<String> details = questDetails(q, shiftDown);
        final List<String> subordinateDetails = subordinateDetails(q, resetCounter, shiftDown);

        MutableComponent tip = Component.literal("");

        tip.append(Component.literal(title).withColor(COLOR_TITLE));
        tip.append(Component.literal("\n"));
        tip.append(Component.literal(description).withColor(COLOR_LABEL));
        tip.append(Component.literal("\n\n"));

        appendLine(tip, "Rarity", rarity, rarityColor);
        appendLine(tip, "Target", types, COLOR_TEXT);
        // Green only when completed is true. A custom displayStatus on an incomplete quest still
        // shows in the reward yellow.
        appendLine(
                tip,
                "Progress",
                status,
                completed ? COLOR_SUCCESS : COLOR_REWARD
        );

        if (!subordinateDetails.isEmpty()) {
            tip.append(Component.literal("\n\nSubordinate").withColor(COLOR_TITLE));

            for (String line : subordinateDetails) {
                // The "Warning:" prefix written by subordinateDetails is what turns a line red.
                // Changing that text there would lose the highlight.
                int lineColor = line.startsWith("Warning:") ? COLOR_WARNING : COLOR_TEXT;

                tip.append(Component.literal("\n - ").withColor(COLOR_MUTED))
                        .append(Component.literal(line).withColor(lineColor));
            }
        }

        if (!details.isEmpty()) {
            tip.append(Component.literal("\n\nDetails").withColor(COLOR_TITLE));

            for (String line : details) {
                tip.append(Component.literal("\n - ").withColor(COLOR_MUTED))
                        .append(Component.literal(line).withColor(COLOR_TEXT));
            }
        }

        tip.append(Component.literal("\n\nRewards").withColor(COLOR_TITLE));
        tip.append(Component.literal("\n"));
        tip.append(Component.literal(rewards).withColor(COLOR_REWARD));

        // The hint appears only while Shift is up and only when there is hidden content to reveal.
        if (hasExpandableInfo(q) && !shiftDown) {
            tip.append(Component.literal("\n\nHold Shift for more details.").withColor(COLOR_HINT));
        }

        return tip;
    }

    /**
     * Header shows completion state and the race name, then one line per race quest marked with a
     * check or a hollow circle. An empty quest list gives a single notice line instead.
     */
    public static MutableComponent buildRaceTooltip(
            ResourceLocation raceId,
            boolean completed,
            List<QuestDefinition> raceQuests,
            Set<ResourceLocation> completedRaceQuestIds
    ) {
        MutableComponent tip = Component.literal("")
                .append(Component.literal(completed ? "Completed" : "In progress")
                        .withColor(completed ? COLOR_SUCCESS : COLOR_REWARD))
                .append(Component.literal("\n"))
                .append(Component.literal("Race: ").withColor(COLOR_LABEL))
                .append(Component.literal(prettyRaceName(raceId)).withColor(COLOR_TEXT))
                .append(Component.literal("\n\n"));

        if (!raceQuests.isEmpty()) {
            tip.append(Component.literal("Race Quests").withColor(COLOR_TITLE));

            for (QuestDefinition raceQuest : raceQuests) {
                // Completion is looked up by the quest's id in the supplied set, so the ids there
                // must be the same ResourceLocations as QuestDefinition.id.
                boolean raceQuestCompleted = completedRaceQuestIds.contains(raceQuest.id);
                String raceQuestName = raceQuest.name != null ? raceQuest.name : formatResourceName(raceQuest.id);

                tip.append(Component.literal("\n"))
                        .append(Component.literal(raceQuestCompleted ? "✓ " : "○ ")
                                .withColor(raceQuestCompleted ? COLOR_SUCCESS : COLOR_LABEL))
                        .append(Component.literal(raceQuestName).withColor(COLOR_TEXT));
            }
        } else {
            tip.append(Component.literal("No quests found for this race.").withColor(COLOR_LABEL));
        }

        return tip;
    }

    /**
     * Each row starts with its own newline, so rows append one after another without trailing
     * separators.
     */
    private static void appendLine(MutableComponent tip, String label, String value, int valueColor) {
        tip.append(Component.literal("\n" + label + ": ").withColor(COLOR_LABEL))
                .append(Component.literal(value).withColor(valueColor));
    }

    /**
     * Collects the lines for the Details section: type-specific notes first, then stage range,
     * entity tags and cooldown. A null quest or creator yields an empty list, which hides the
     * section.
     */
    private static List<String> questDetails(QuestDefinition q, boolean shiftDown) {
        List<String> details = new ArrayList<>();

        if (q == null || q.creator == null) {
            return details;
        }

        switch (q.creator) {
            // FARM always gets a stage line, falling back to "fully grown" when no stage bounds
            // are set.
            case FARM -> {
                String stageDesc = stageRequirementDescription(q);

                if (!stageDesc.isEmpty()) {
                    details.add(stageDesc);
                } else {
                    details.add("Requires fully grown crops.");
                }
            }

            case PLUNDER -> {
                // The matching note is shown only with Shift and only when several types are
                // listed.
                if (q.types != null && q.types.size() > 1 && shiftDown) {
                    details.add("Can match listed entities or listed skills.");
                }
            }

            case SPIRIT_CONTRACT -> {
                if (q.spiritLevel != null) {
                    details.add("Spirit level required: " + formatResourceName(q.spiritLevel) + ".");
                }
            }

            case DAMAGE -> {
                if (shiftDown) {
                    List<String> damageFilters = damageFilterNames(q);

                    if (!damageFilters.isEmpty()) {
                        details.add("Valid damage types: " + String.join(", ", damageFilters) + ".");
                    }
                }
            }

            case ENCHANT -> {
                if (shiftDown) {
                    List<String> itemNames = enchantItemOptions(q);
                    List<String> enchantmentNames = enchantmentOptions(q);

                    if (itemNames.size() > 1) {
                        details.add("Valid items: " + String.join(", ", itemNames) + ".");
                    }

                    if (enchantmentNames.size() > 1) {
                        details.add("Valid enchantments: " + String.join(", ", enchantmentNames) + ".");
                    }
                }
            }

            default -> {
            }
        }

        // Every other type gets the stage line only when bounds are set. FARM is excluded here
        // because it already added one above.
        if (q.creator != QuestObjectiveType.FARM) {
            String stageDesc = stageRequirementDescription(q);

            if (!stageDesc.isEmpty()) {
                details.add(stageDesc);
            }
        }

        // Without Shift only a short notice is shown. hasExpandableInfo reports any tags so the
        // hint tells players how to see them.
        if (q.tags != null && q.tags.size() > 0) {
            if (shiftDown) {
                details.add("Entity tags: " + String.join(", ", q.tags));
            } else {
                details.add("Entity tag filter active.");
            }
        }

        // Negative cooldowns are hidden. A cooldown of 0 still shows, as "Cooldown: none.".
        if (q.cooldownSeconds >= 0) {
            details.add("Cooldown: " + formatCooldown(q.cooldownSeconds) + ".");
        }

        return details;
    }

    /**
     * Only HELP and ONLY produce lines. NONE, null or any other mode returns an empty list, which
     * hides the Subordinate section. Reward lines are added only with Shift; otherwise a prompt
     * takes their place.
     */
    private static List<String> subordinateDetails(QuestDefinition q, int resetCounter, boolean shiftDown) {
        List<String> details = new ArrayList<>();

        if (q == null || q.subordinate == null || q.subordinate == QuestSubordinateMode.NONE) {
            return details;
        }

        switch (q.subordinate) {
            case HELP -> {
                details.add("Mode: Help");
                details.add("Your subordinate can help progress this quest, but you can also progress it yourself.");
            }

            case ONLY -> {
                details.add("Mode: Only");
                details.add("Only your subordinate can progress this quest.");
            }

            default -> {
                return details;
            }
        }

        // The "Warning:" prefix is what buildQuestTooltip keys its red color on.
        if (!QuestSubordinateMode.supports(q.creator)) {
            details.add("Warning: this quest type does not currently support subordinate progress.");
        }

        if (q.subordinateRewards == null || q.subordinateRewards.isEmpty()) {
            return details;
        }

        if (!shiftDown) {
            details.add("Subordinate rewards available. Hold Shift to view them.");
            return details;
        }

        // shiftDown is forced true because this point is reached only with Shift held, so commands
        // are listed in full. The RE boost is skipped, so the raw RE value is shown.
        String rewards = formatRewardSet(q.subordinateRewards, q, resetCounter, true, false);

        if (rewards.isBlank() || "None".equals(rewards)) {
            return details;
        }

        details.add("Subordinate rewards:");

        // formatRewardSet joins entries with newlines. Each entry becomes its own indented line,
        // which the tooltip then prefixes with " - ".
        for (String rewardLine : rewards.split("\n")) {
            if (!rewardLine.isBlank()) {
                details.add("  " + rewardLine);
            }
        }

        return details;
    }

    /**
     * Lists rewards in a fixed order: RE, XP, items, skills, then commands, one entry per line.
     * Zero or null amounts and null entries are skipped. If nothing is left, the result is "None".
     * For example, re 10, xp 5 and one item of count 0 give "RE 10\nXP 5\n<Item> x1" when the
     * boost is off.
     */
    private static String formatRewardSet(QuestRewardSet rset, QuestDefinition q, int resetCounter, boolean shiftDown, boolean includeReBoost) {
        if (rset == null || rset.isEmpty()) {
            return "None";
        }

        List<String> parts = new ArrayList<>();

        if (rset.re != null && rset.re > 0) {
            int reward = rset.re;

            if (includeReBoost) {
                // The boosted value depends on resetCounter and the quest category; only the shown
                // number changes, not rset.re.
                reward = STExtarsStorage.Player.GetREBoosted(resetCounter, rset.re, q.category);
            }

            parts.add("RE " + reward);
        }

        if (rset.xp != null && rset.xp > 0) {
            parts.add("XP " + rset.xp);
        }

        if (rset.items != null && !rset.items.isEmpty()) {
            for (QuestRewardItem item : rset.items) {
                if (item == null || item.id == null) {
                    continue;
                }

                // A count below 1 is displayed as 1.
                int count = Math.max(1, item.count);
                parts.add(formatResourceName(item.id) + " x" + count);
            }
        }

        if (rset.skills != null && !rset.skills.isEmpty()) {
            for (QuestRewardSkill skill : rset.skills) {
                if (skill == null || skill.id == null) {
                    continue;
                }

                parts.add(formatSkillReward(skill));
            }
        }

        // Without Shift only the number of commands is shown, counting blank entries too; with
        // Shift each non-blank command is listed with a leading slash.
        if (rset.commands != null && !rset.commands.isEmpty()) {
            if (shiftDown) {
                parts.add("Commands:");

                for (String command : rset.commands) {
                    if (command == null || command.isBlank()) {
                        continue;
                    }

                    parts.add(" - /" + command);
                }
            } else {
                parts.add("Commands x" + rset.commands.size());
                parts.add("[Shift to view reward commands]");
            }
        }

        return parts.isEmpty() ? "None" : String.join("\n", parts);
    }

    /**
     * Each true case matches content that some shiftDown branch elsewhere in this class expands or
     * reveals: several target types, several damage filters, extra enchant options, tags, reward
     * commands or subordinate rewards.
     */
    private static boolean hasExpandableInfo(QuestDefinition q) {
        if (q == null) {
            return false;
        }

        if (q.types != null && q.types.size() > 1) {
            return true;
        }

        if (q.damageTypes != null && q.damageTypes.size() > 1) {
            return true;
        }

        if (q.damageTypeTags != null && q.damageTypeTags.size() > 1) {
            return true;
        }

        // One type and one tag are two filters, which the description leaves to Details as well.
        if (q.damageTypes != null && q.damageTypeTags != null && !q.damageTypes.isEmpty() && !q.damageTypeTags.isEmpty()) {
            return true;
        }

        // For ENCHANT several items or enchantments are listed in Details; tags, commands and
        // subordinate rewards are checked below as for every type.
        if (q.creator == QuestObjectiveType.ENCHANT && (enchantItemOptions(q).size() > 1 || enchantmentOptions(q).size() > 1)) {
            return true;
        }

        if (q.tags != null && !q.tags.isEmpty()) {
            return true;
        }

        if (q.rewards != null && q.rewards.commands != null && !q.rewards.commands.isEmpty()) {
            return true;
        }

        return q.subordinateRewards != null && !q.subordinateRewards.isEmpty();
    }

    /**
     * Negative mastery and removeTime mean the field is unset. For example, mastery 2.0 and
     * removeTime 200 give "Skill: <Name> (Mastery 2, Temporary 200t)".
     */
    private static String formatSkillReward(QuestRewardSkill skill) {
        List<String> extra = new ArrayList<>();

        if (skill.mastery >= 0.0) {
            extra.add("Mastery " + trimNumber(skill.mastery));
        }

        if (skill.removeTime >= 0) {
            extra.add("Temporary " + skill.removeTime + "t");
        }

        if (skill.noMagiculeCost) {
            extra.add("No magicule cost");
        }

        String skillName = formatResourceName(skill.id);

        if (extra.isEmpty()) {
            return "Skill: " + skillName;
        }

        return "Skill: " + skillName + " (" + String.join(", ", extra) + ")";
    }

    /**
     * Converts each target type to a display name, with minecraft:any becoming a generic phrase
     * such as "any entity" for KILL. With no types, the mob category is used, or failing that the
     * generic phrase.
     */
    private static String targetSummary(QuestDefinition q, boolean shiftDown) {
        List<String> options = q.types.stream()
                .map(id -> formatTargetName(q, id))
                .toList();

        if (options.isEmpty()) {
            return q.mobCategory != null ? formatTypeName(q.mobCategory.name()) : genericTargetName(q);
        }

        return optionSummary(options, "valid options", "Valid options", shiftDown);
    }

    /**
     * One option is returned as is. Several options give the short preview, or with Shift a
     * multi-line block. For example, [Zombie, Skeleton] with Shift gives "valid options\nValid
     * options:\n - Zombie\n - Skeleton". An empty list gives "".
     */
    private static String optionSummary(List<String> options, String preview, String heading, boolean shiftDown) {
        if (options.isEmpty()) {
            return "";
        }

        if (options.size() == 1) {
            return options.get(0);
        }

        if (!shiftDown) {
            return preview;
        }

        StringBuilder sb = new StringBuilder(preview).append("\n").append(heading).append(":");

        for (String option : options) {
            sb.append("\n - ").append(option);
        }

        return sb.toString();
    }

    /**
     * Damage types are shown with their full id and tags with a "#" prefix, e.g. minecraft:fall
     * becomes "Fall (minecraft:fall)". Both lists must be non-null.
     */
    private static List<String> damageFilterNames(QuestDefinition q) {
        List<String> names = new ArrayList<>();

        for (ResourceLocation id : q.damageTypes) {
            names.add(formatResourceWithId(id));
        }

        for (ResourceLocation id : q.damageTypeTags) {
            names.add(formatTypeName(id.getPath()) + " damage tag (#" + id + ")");
        }

        return names;
    }

    /**
     * Same as optionSummary over resource ids, but the "any" id is shown with the caller's
     * anyLabel instead of "Any".
     */
    private static String resourceFilterSummary(List<ResourceLocation> ids, String anyLabel, String preview, String heading, boolean shiftDown) {
        List<String> names = ids.stream()
                .map(id -> isAny(id) ? anyLabel : formatResourceName(id))
                .toList();

        return optionSummary(names, preview, heading, shiftDown);
    }

    /**
     * Exactly one filter is named inline; otherwise the sentence omits the damage kind and Details
     * lists the filters under Shift. For example, damageTypes [minecraft:fall], target Zombie and
     * amount 5 give "Deal 5 Fall damage to Zombies.".
     */
    private static String damageDescription(QuestDefinition q, int amount, String type, boolean shiftDown) {
        List<String> filters = damageFilterNames(q);
        
        if (filters.size() == 1) {
            // The single filter is taken from damageTypes unless that list is empty, in which case
            // it must be the one tag.
            ResourceLocation filter = q.damageTypes.isEmpty() ? q.damageTypeTags.get(0) : q.damageTypes.get(0);
            return String.format("Deal %d %s damage to %s.", amount, formatResourceName(filter), pluralize(type, amount));
        }
        
        return String.format("Deal %d damage to %s.", amount, pluralize(type, amount));
    }

    /**
     * Picks one of four sentence shapes depending on whether items and enchantments are listed.
     * For example, items [Diamond Sword], enchantments [Sharpness], min 3 and max 5 with amount 2
     * give "Enchant 2 Diamond Swords with Sharpness III-V.".
     */
    private static String enchantDescription(QuestDefinition q, int amount, boolean shiftDown) {
        List<String> items = enchantItemOptions(q);
        
        List<String> enchants = enchantmentOptions(q);

        String itemText = enchantPrimaryItemName(items, amount);
        
        String enchantText = enchantPrimaryEnchantmentName(enchants);
        
        String levelText = enchantLevelSuffix(q);

        boolean hasItems = !items.isEmpty();
        
        boolean hasEnchants = !enchants.isEmpty();

        if (hasItems && hasEnchants) {
            return String.format("Enchant %d %s with %s%s.", amount, itemText, enchantText, levelText);
        }

        if (hasItems) {
            // levelText already starts with a space, so this reads "Enchant 2 Swords at III-V.".
            return String.format("Enchant %d %s%s.", amount, itemText, levelText.isEmpty() ? "" : " at" + levelText);
        }

        if (hasEnchants) {
            return String.format("Enchant %d %s with %s%s.", amount, pluralize("item", amount), enchantText, levelText);
        }

        if (!levelText.isEmpty()) {
            // trim removes the leading space of the suffix, because "at " already supplies one.
            return String.format("Enchant %d %s at %s.", amount, pluralize("item", amount), levelText.trim());
        }

        return String.format("Enchant %d %s.", amount, pluralize("item", amount));
    }

    /**
     * Null and "any" entries are dropped before naming targets, so a list holding only "any" reads
     * as plain items.
     */
    private static String equipEvolveDescription(QuestDefinition q, int amount, boolean shiftDown) {
        List<String> targetNames = q.types.stream()
                .filter(id -> id != null && !isAny(id))
                .map(STPrestigeQuestFormatter::formatResourceName)
                .toList();

        if (targetNames.isEmpty()) {
            return String.format("Evolve %d %s.", amount, pluralize("item", amount));
        }

        if (targetNames.size() == 1) {
            return String.format("Evolve %d %s into %s.", amount, pluralize("item", amount), targetNames.get(0));
        }

        return String.format("Evolve %d %s into valid gear.", amount, pluralize("item", amount));
    }

    /**
     * With several types and Shift up, the sentence names no category. With Shift held, target is
     * the multi-line option block from optionSummary, so the sentence continues after the list.
     */
    private static String masterTypeDescription(QuestDefinition q, int amount, String type, boolean shiftDown) {
        String target = targetSummary(q, shiftDown);

        if (q.types.size() > 1 && !shiftDown) {
            return String.format("Master %d valid %s.", amount, pluralize("skill", amount));
        }

        return switch (q.creator) {
            case MASTER_TYPE -> String.format("Master %d %s %s.", amount, target, pluralize("skill", amount));
            case MASTER_TYPE_MAGIC -> String.format("Master %d %s magic %s.", amount, target, pluralize("skill", amount));
            case MASTER_SUBTYPE_MAGIC -> String.format("Master %d %s magic %s.", amount, target, pluralize("skill", amount));
            default -> String.format("Master %d %s.", amount, pluralize(type, amount));
        };
    }

    /**
     * Item filters take priority over enchantments for the Target row; more than two of either
     * collapse to a "Various" label.
     */
    private static String compactEnchantSummary(QuestDefinition q) {
        List<String> items = enchantItemOptions(q);
        
        List<String> enchants = enchantmentOptions(q);

        if (!items.isEmpty()) {
            if (items.size() > 2) {
                return "Various Items";
            }
            
            return String.join(", ", items);
        }

        if (!enchants.isEmpty()) {
            if (enchants.size() > 2) {
                return "Various Enchantments";
            }
            
            return String.join(", ", enchants);
        }

        return "Any Item";
    }

    /**
     * enchantItems takes precedence, and q.types is used only when enchantItems is null or empty.
     * Null and "any" ids are removed, so an empty result means no item restriction.
     */
    private static List<String> enchantItemOptions(QuestDefinition q) {
        List<ResourceLocation> ids = new ArrayList<>();

        if (q.enchantItems != null && !q.enchantItems.isEmpty()) {
            ids.addAll(q.enchantItems);
        } else if (q.types != null && !q.types.isEmpty()) {
            ids.addAll(q.types);
        }

        return ids.stream()
                .filter(id -> id != null && !isAny(id))
                .map(STPrestigeQuestFormatter::formatResourceName)
                .toList();
    }

    /**
     * Null or "any" entries are removed, so a list holding only "any" counts as no enchantment
     * restriction.
     */
    private static List<String> enchantmentOptions(QuestDefinition q) {
        if (q.enchantments != null && !q.enchantments.isEmpty()) {
            return q.enchantments.stream()
                    .filter(id -> id != null && !isAny(id))
                    .map(STPrestigeQuestFormatter::formatResourceName)
                    .toList();
        }

        return List.of();
    }

    /**
     * Names the single item in plural form when amount is above 1, and falls back to a generic
     * "item" or "valid item".
     */
    private static String enchantPrimaryItemName(List<String> items, int amount) {
        if (items.isEmpty()) {
            return pluralize("item", amount);
        }
        
        if (items.size() == 1) {
            return pluralize(items.get(0), amount);
        }
        
        return pluralize("valid item", amount);
    }

    /**
     * An empty string here is what enchantDescription relies on when there are no enchantments.
     */
    private static String enchantPrimaryEnchantmentName(List<String> enchants) {
        if (enchants.isEmpty()) {
            return "";
        }
        
        if (enchants.size() == 1) {
            return enchants.get(0);
        }
        
        return "valid enchantments";
    }

    /**
     * Negative bounds mean unbounded. The result starts with a space so it can be appended
     * directly. For example, min 2 and max -1 give " II+", and min -1 and max 4 give " IV or
     * lower".
     */
    private static String enchantLevelSuffix(QuestDefinition q) {
        int min = q.minEnchantLevel;
        int max = q.maxEnchantLevel;

        if (min < 0 && max < 0) {
            return "";
        }

        if (min >= 0 && max >= 0 && min == max) {
            return " " + romanNumeral(min);
        }

        if (min >= 0 && max >= 0) {
            return " " + romanNumeral(min) + "-" + romanNumeral(max);
        }

        if (min >= 0) {
            return " " + romanNumeral(min) + "+";
        }

        return " " + romanNumeral(max) + " or lower";
    }

    /**
     * Covers only 1 to 10. Any other value, including 0, is shown as plain digits.
     */
    private static String romanNumeral(int value) {
        return switch (value) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            case 6 -> "VI";
            case 7 -> "VII";
            case 8 -> "VIII";
            case 9 -> "IX";
            case 10 -> "X";
            default -> String.valueOf(value);
        };
    }

    /**
     * Same bound rules as enchantLevelSuffix but with Arabic numbers and no leading space.
     */
    private static String enchantLevelRequirement(QuestDefinition q) {
        int min = q.minEnchantLevel;
        int max = q.maxEnchantLevel;
        
        if (min < 0 && max < 0) {
            return "";
        }
        
        if (min >= 0 && max >= 0 && min == max) {
            return "level " + min;
        }
        
        if (min >= 0 && max >= 0) {
            return "levels " + min + "-" + max;
        }
        
        if (min >= 0) {
            return "level " + min + "+";
        }
        
        return "level " + max + " or lower";
    }

    /**
     * Builds the partner phrase for a spirit contract by crossing levels with elements. For
     * example, types [fire, water] with spiritLevel greater give "Greater Fire spirits" and
     * "Greater Water spirits". Without Shift these collapse to "valid spirit options".
     */
    private static String spiritRequirement(QuestDefinition q, boolean shiftDown) {
        List<String> elements = new ArrayList<>();
        
        List<String> levels = new ArrayList<>();

        for (ResourceLocation id : q.types) {
            // A single "any" entry short-circuits the whole list. Only the quest's own spiritLevel
            // can still narrow it.
            if (isAny(id)) {
                return q.spiritLevel != null
                        ? formatResourceName(q.spiritLevel) + " spirits of any element"
                        : "any spirit";
            }

            if (isSpiritLevel(id)) {
                levels.add(formatResourceName(id));
            } else if (isSpiritElement(id)) {
                elements.add(formatResourceName(id));
            } else {
                elements.add(formatResourceName(id));
            }
        }

        // An explicit spiritLevel replaces any levels found among the types rather than adding to
        // them.
        if (q.spiritLevel != null) {
            levels.clear();
            levels.add(formatResourceName(q.spiritLevel));
        }

        List<String> options = spiritOptionNames(elements, levels);

        return options.isEmpty()
                ? "any spirit"
                : optionSummary(options, "valid spirit options", "Spirit options", shiftDown);
    }

    /**
     * Compact version for the Target row. Types and the spirit level are listed side by side
     * without crossing, so [fire] with level greater gives "Fire, Greater". More than two parts
     * collapse to "Various Spirits".
     */
    private static String compactSpiritSummary(QuestDefinition q) {
        if (q.types.isEmpty() && q.spiritLevel == null) {
            return "Any Spirit";
        }

        if (q.types.stream().anyMatch(STPrestigeQuestFormatter::isAny)) {
            return q.spiritLevel != null
                    ? formatResourceName(q.spiritLevel) + " Spirit"
                    : "Any Spirit";
        }

        List<String> parts = new ArrayList<>();

        for (ResourceLocation id : q.types) {
            parts.add(formatResourceName(id));
        }

        // Skips adding the level when a type already has the same display name, so it is not
        // listed twice.
        if (q.spiritLevel != null && parts.stream().noneMatch(part -> part.equals(formatResourceName(q.spiritLevel)))) {
            parts.add(formatResourceName(q.spiritLevel));
        }

        if (parts.size() > 2) {
            return "Various Spirits";
        }

        return String.join(", ", parts);
    }

    /**
     * The namespace is ignored, so ids from different namespaces with the same path look
     * identical.
     */
    private static String formatResourceName(ResourceLocation id) {
        if (isAny(id)) {
            return "Any";
        }

        return formatTypeName(id.getPath());
    }

    /**
     * Unlike formatResourceName, "any" becomes a type-aware phrase instead of "Any".
     */
    private static String formatTargetName(QuestDefinition q, ResourceLocation id) {
        if (isAny(id)) {
            return genericTargetName(q);
        }

        return formatResourceName(id);
    }

    /**
     * The phrase depends on what the objective type counts: entities, skills, items, blocks or
     * spirits.
     */
    private static String genericTargetName(QuestDefinition q) {
        if (q == null || q.creator == null) {
            return "any target";
        }

        return switch (q.creator) {
            case KILL, BREED, NAME, SPIRITUAL_DAMAGE, DAMAGE, POSSESS -> "any entity";
            case MASTER, SPELL_BINDING, MASTER_TYPE, MASTER_TYPE_MAGIC, MASTER_SUBTYPE_MAGIC -> "any skill";
            case COOK, CRAFT, SMITH_MINECRAFT, SMITH_TENSURA, MINING_STATION, WOODCUT, EQUIP_EVOLVE, TRADE, CONSUME -> "any item";
            case MINE, FARM -> "any block";
            case SPIRIT_CONTRACT -> "any spirit";
            case ENCHANT -> "any item";
            case PLUNDER -> "any entity or skill";
            case EP_REACH -> "max EP";
        };
    }

    private static String formatResourceWithId(ResourceLocation id) {
        return formatResourceName(id) + " (" + id + ")";
    }

    /**
     * Only the exact id minecraft:any counts. An "any" path in another namespace is treated as a
     * normal id.
     */
    private static boolean isAny(ResourceLocation id) {
        return id != null
                && "minecraft".equals(id.getNamespace())
                && "any".equals(id.getPath());
    }

    private static boolean isSpiritLevel(ResourceLocation id) {
        return id != null && SPIRIT_LEVELS.contains(id.getPath());
    }

    private static boolean isSpiritElement(ResourceLocation id) {
        return id != null && SPIRIT_ELEMENTS.contains(id.getPath());
    }

    /**
     * Levels alone or elements alone give one option per entry. Both together give every pairing,
     * levels in the outer loop, so 2 levels and 3 elements make 6 options.
     */
    private static List<String> spiritOptionNames(List<String> elements, List<String> levels) {
        List<String> options = new ArrayList<>();

        if (elements.isEmpty() && levels.isEmpty()) {
            return options;
        }

        if (elements.isEmpty()) {
            for (String level : levels) {
                options.add(level + " spirits");
            }

            return options;
        }

        if (levels.isEmpty()) {
            for (String element : elements) {
                options.add(element + " spirits");
            }

            return options;
        }

        for (String level : levels) {
            for (String element : elements) {
                options.add(level + " " + element + " spirits");
            }
        }

        return options;
    }

    /**
     * Title-cases each underscore-separated word and leaves the rest of each word as is. For
     * example, "iron_ore" gives "Iron Ore". Null or empty input gives "Unknown".
     */
    private static String formatTypeName(String raw) {
        if (raw == null || raw.isEmpty()) {
            return "Unknown";
        }

        // When a colon is present only the second segment is used, so "ns:iron_ore" also gives
        // "Iron Ore"; any further segments are dropped.
        String segment = raw.split(":")[raw.split(":").length > 1 ? 1 : 0];
        
        String[] parts = segment.split("_");
        
        StringBuilder sb = new StringBuilder();
        
        for (String p : parts) {
            if (p.isEmpty()) {
                continue;
            }
            sb.append(Character.toUpperCase(p.charAt(0))).append(p.substring(1)).append(" ");
        }
        
        return sb.toString().trim();
    }

    /**
     * Adds a plain English plural suffix to a display name when n is not 1.
     */
    private static String pluralize(String name, int n) {
        if (n == 1) {
            return name;
        }
        
        // Multi-line option blocks and "or" phrases are left alone, because a suffix would land on
        // the last option only.
        if (name.contains("\n") || name.contains(" or ")) {
            return name;
        }
        
        // Names already ending in "s" are kept, which also covers preview phrases like "valid
        // options".
        if (name.endsWith("s")) {
            return name;
        }
        
        // A trailing "y" after a consonant becomes "ies", so "Fairy" becomes "Fairies" while "Key"
        // becomes "Keys".
        if (name.endsWith("y") && name.length() > 1 && "aeiouAEIOU".indexOf(name.charAt(name.length() - 2)) < 0) {
            return name.substring(0, name.length() - 1) + "ies";
        }
        
        return name + "s";
    }

    /**
     * Negative bounds mean unset. Returns "" when neither bound is set, and callers use that to
     * decide whether to add a line.
     */
    private static String stageRequirementDescription(QuestDefinition q) {
        if (q == null) {
            return "";
        }

        if (q.minStage >= 0 && q.maxStage >= 0 && q.minStage == q.maxStage) {
            return "Requires stage " + q.minStage + ".";
        }

        if (q.minStage >= 0 && q.maxStage >= 0) {
            return "Requires stages " + q.minStage + " to " + q.maxStage + ".";
        }

        if (q.minStage >= 0) {
            return "Requires stage " + q.minStage + " or higher.";
        }

        if (q.maxStage >= 0) {
            return "Requires stage " + q.maxStage + " or lower.";
        }

        return "";
    }

    /**
     * Splits the seconds into days, hours, minutes and seconds, dropping zero units. For example,
     * 90061 gives "1d 1h 1m 1s" and 86400 gives "1d".
     */
    private static String formatCooldown(int cooldownSeconds) {
        if (cooldownSeconds < 0) {
            return "";
        }

        if (cooldownSeconds == 0) {
            return "none";
        }

        int days = cooldownSeconds / 86400;
        cooldownSeconds %= 86400;

        int hours = cooldownSeconds / 3600;
        cooldownSeconds %= 3600;

        int minutes = cooldownSeconds / 60;
        cooldownSeconds %= 60;

        List<String> parts = new ArrayList<>();

        if (days > 0) {
            parts.add(days + "d");
        }

        if (hours > 0) {
            parts.add(hours + "h");
        }

        if (minutes > 0) {
            parts.add(minutes + "m");
        }

        // Seconds are kept when nonzero, or when every larger unit was zero, so the result is
        // never empty.
        if (cooldownSeconds > 0 || parts.isEmpty()) {
            parts.add(cooldownSeconds + "s");
        }

        return String.join(" ", parts);
    }

    /**
     * Whole numbers drop the ".0", so 2.0 shows as "2" while 2.5 stays "2.5".
     */
    private static String trimNumber(double value) {
        if (value == Math.rint(value)) {
            return String.valueOf((long)value);
        } else {
            return String.valueOf(value);
        }
    }

    /**
     * Private so the class is used only through its static methods.
     */
    private STPrestigeQuestFormatter() {
    }

}
