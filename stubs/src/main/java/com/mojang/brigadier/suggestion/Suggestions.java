/* Small replacement for Brigadier's Suggestions (library): a sorted list of completions without duplicates. */
package com.mojang.brigadier.suggestion;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(List.of());
    private final List<Suggestion> list;

    /** Keeps the first suggestion of each text, ordered case-insensitively. */
    public Suggestions(Collection<Suggestion> suggestions) {
        // Sorts and drops duplicates, unlike Brigadier's constructor, which keeps the list as
        // given.
        Map<String, Suggestion> byText = new TreeMap<>((a, b) -> {
            int order = a.compareToIgnoreCase(b);
            return order != 0 ? order : a.compareTo(b);
        });
        suggestions.forEach(s -> byText.putIfAbsent(s.getText(), s));
        this.list = List.copyOf(byText.values());
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(EMPTY);
    }

    public List<Suggestion> getList() {
        return list;
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }
}
