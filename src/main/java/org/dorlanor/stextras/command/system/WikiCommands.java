/*
 * Registers a "wiki" command with no arguments and no permission check. It prints one info line
 * whose underlined aqua text opens the extras FAQ page when clicked and shows a yellow tooltip on
 * hover.
 */
package org.dorlanor.stextras.command.system;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;

import org.dorlanor.stextras.command.support.CommandSupport;
import org.dorlanor.stextras.command.support.CommandText;

public final class WikiCommands {
    /**
     * Target of the click event; changing it changes where the chat link opens.
     */
    private static final String WIKI_URL = "https://docs.example/help/topics/extras-faq/";

    private WikiCommands() {
    }

    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        return Commands.literal("wiki")
                .executes(ctx -> {
                    // The label and separator match the styling of other command output. Only the
                    // link text carries the click and hover events, so clicking elsewhere on the
                    // line does nothing.
                    CommandSupport.info(ctx,
                            Component.empty()
                                    .append(CommandText.label("wiki"))
                                    .append(Component.literal(": ").withStyle(ChatFormatting.DARK_GRAY))
                                    .append(Component.literal("Open SlimeThrone Extras FAQ")
                                            .withStyle(style -> style
                                                    .withColor(ChatFormatting.AQUA)
                                                    .withUnderlined(true)
                                                    .withClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, WIKI_URL))
                                                    .withHoverEvent(new HoverEvent(
                                                            HoverEvent.Action.SHOW_TEXT,
                                                            Component.literal("Click to open the wiki")
                                                                    .withStyle(ChatFormatting.YELLOW)
                                                    )))),
                            false
                    );
                    // Always reports success, since the command only prints the link and changes
                    // no state.
                    return 1;
                });
    }
}
