/*
 * Builds chat components in a consistent house style for command output. Feedback messages get a
 * bracketed small-caps prefix and a coloured badge, and panels stack bullet rows under a bracketed
 * title. The small formatters colour a value by kind so that lines assembled with keyValue share
 * one look. CommandSupport calls the badge and panel builders, and command handlers call the
 * formatters to compose rows.
 */
package org.dorlanor.stextras.command.support;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.utils.TextUtil;

public final class CommandText {

    /**
     * Converted to small caps once, when the class is initialised, and reused by every prefixed
     * message.
     */
    private static final String PREFIX = TextUtil.toSmallCaps("stextras");

    public static MutableComponent success(Component body) {
        return prefixed("ok", ChatFormatting.GREEN, body);
    }

    public static MutableComponent info(Component body) {
        return prefixed("info", ChatFormatting.AQUA, body);
    }

    public static MutableComponent failure(Component body) {
        return prefixed("error", ChatFormatting.RED, body);
    }

    /**
     * Produces "[prefix] badge body": brackets in dark gray, the prefix in aqua, the small-caps
     * badge in the given colour and bold, then a space and the body. The body is appended through
     * copy(), which yields a MutableComponent from any Component.
     */
    public static MutableComponent prefixed(String badge, ChatFormatting color, Component body) {
        return Component.empty()
                .append(Component.literal("[").withStyle(ChatFormatting.DARK_GRAY))
                .append(Component.literal(PREFIX).withStyle(ChatFormatting.AQUA))
                .append(Component.literal("] ").withStyle(ChatFormatting.DARK_GRAY))
                .append(Component.literal(TextUtil.toSmallCaps(badge))
                        .withStyle(color, ChatFormatting.BOLD))
                .append(Component.literal(" "))
                .append(body.copy());
    }

    /**
     * The header is the small-caps title in bold aqua between dark gray brackets, and each row
     * follows on a new line after a dark gray "- ".
     */
    public static MutableComponent panel(String title, List<? extends Component> lines) {
        MutableComponent panel = Component.empty()
                .append(Component.literal("[").withStyle(ChatFormatting.DARK_GRAY))
                .append(Component.literal(TextUtil.toSmallCaps(title)).withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD))
                .append(Component.literal("]").withStyle(ChatFormatting.DARK_GRAY));

        // An empty list still gets a single "- none" row, so a panel never shows only its header.
        if (lines.isEmpty()) {
            panel.append(Component.literal("\n- ").withStyle(ChatFormatting.DARK_GRAY))
                    .append(label("none"));
            return panel;
        }

        // Rows are appended in list order.
        for (Component line : lines) {
            panel.append(Component.literal("\n- ").withStyle(ChatFormatting.DARK_GRAY))
                    .append(line.copy());
        }
        return panel;
    }

    public static MutableComponent label(String text) {
        return Component.literal(TextUtil.toSmallCaps(text)).withStyle(ChatFormatting.GRAY);
    }

    /**
     * String.valueOf renders null as "null" and collections through their toString.
     */
    public static MutableComponent value(Object value) {
        return Component.literal(String.valueOf(value)).withStyle(ChatFormatting.WHITE);
    }

    public static MutableComponent number(int value) {
        return Component.literal(Integer.toString(value)).withStyle(ChatFormatting.YELLOW);
    }

    /**
     * Positive values get an explicit plus sign and green, negatives keep their own minus sign and
     * go red, and zero stays yellow; for example, 5 becomes "+5", -3 becomes "-3" and 0 becomes
     * "0".
     */
    public static MutableComponent signedNumber(int value) {
        ChatFormatting color = value > 0 ? ChatFormatting.GREEN : value < 0 ? ChatFormatting.RED : ChatFormatting.YELLOW;
        String text = value > 0 ? "+" + value : Integer.toString(value);
        return Component.literal(text).withStyle(color);
    }

    public static MutableComponent bool(boolean value) {
        return Component.literal(Boolean.toString(value))
                .withStyle(value ? ChatFormatting.GREEN : ChatFormatting.RED);
    }

    public static MutableComponent player(ServerPlayer player) {
        return Component.literal(player.getGameProfile().getName()).withStyle(ChatFormatting.GOLD);
    }

    /**
     * Shows the id in its "namespace:path" form.
     */
    public static MutableComponent resource(ResourceLocation id) {
        return Component.literal(id.toString()).withStyle(ChatFormatting.AQUA);
    }

    /**
     * Renders the formatted name in white, followed by the raw id in aqua inside dark gray
     * parentheses.
     */
    public static MutableComponent namedResource(ResourceLocation id) {
        return Component.empty()
                .append(value(TextUtil.formatedResourceName(id)))
                .append(Component.literal(" ").withStyle(ChatFormatting.DARK_GRAY))
                .append(Component.literal("(").withStyle(ChatFormatting.DARK_GRAY))
                .append(resource(id))
                .append(Component.literal(")").withStyle(ChatFormatting.DARK_GRAY));
    }

    /**
     * Wraps a plain object with value first, so it prints in white.
     */
    public static MutableComponent keyValue(String key, Object value) {
        return keyValue(key, value(value));
    }

    /**
     * Renders "key: value" with a gray small-caps key and a dark gray separator.
     */
    public static MutableComponent keyValue(String key, Component value) {
        return Component.empty()
                .append(label(key))
                .append(Component.literal(": ").withStyle(ChatFormatting.DARK_GRAY))
                .append(value.copy());
    }

    /**
     * Renders the text as a bracketed, bold, small-caps badge in the given colour.
     */
    public static MutableComponent tag(String text, ChatFormatting color) {
        return Component.empty()
                .append(Component.literal("[").withStyle(ChatFormatting.DARK_GRAY))
                .append(Component.literal(TextUtil.toSmallCaps(text)).withStyle(color, ChatFormatting.BOLD))
                .append(Component.literal("]").withStyle(ChatFormatting.DARK_GRAY));
    }

    /**
     * Private constructor; the class holds only static builders.
     */
    private CommandText() {
    }
}
