/* Stand-in for Minecraft's SharedSuggestionProvider (host, not the real game): what a command source offers for completion, and the id matching helpers. */
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import net.minecraft.resources.ResourceLocation;

import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public interface SharedSuggestionProvider {
    Collection<String> getOnlinePlayerNames();

    boolean hasPermission(int level);

    /** Ids whose full form (input with ':') or namespace / vanilla path (input without ':') matches at a word start. */
    static CompletableFuture<Suggestions> suggestResource(Iterable<ResourceLocation> resources, SuggestionsBuilder builder) {
        String input = builder.getRemaining().toLowerCase(Locale.ROOT);
        boolean full = input.indexOf(':') >= 0;
        for (ResourceLocation id : resources) {
            if (full ? matchesSubStr(input, id.toString())
                    : matchesSubStr(input, id.getNamespace())
                    || ResourceLocation.DEFAULT_NAMESPACE.equals(id.getNamespace()) && matchesSubStr(input, id.getPath())) {
                builder.suggest(id.toString());
            }
        }
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggest(Iterable<String> values, SuggestionsBuilder builder) {
        String input = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String value : values) {
            if (matchesSubStr(input, value.toLowerCase(Locale.ROOT))) {
                builder.suggest(value);
            }
        }
        return builder.buildFuture();
    }

    /** True when {@code input} starts {@code text} at its beginning or right after an underscore. */
    static boolean matchesSubStr(String input, String text) {
        for (int i = 0; !text.startsWith(input, i); i++) {
            i = text.indexOf('_', i);
            if (i < 0) {
                return false;
            }
        }
        return true;
    }
}
