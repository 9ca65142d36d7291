/* Small replacement for ManasCore's Changeable (library): a mutable value handed to skill callbacks and events. */
package io.github.manasmods.manascore.network.api.util;

import org.jetbrains.annotations.Nullable;

/**
 * This stub has no setter, unlike ManasCore's Changeable, which lets callbacks set a new value.
 */
public class Changeable<T> {
    @Nullable
    private T value;

    protected Changeable(@Nullable T value) {
        this.value = value;
    }

    public static <T> Changeable<T> of(@Nullable T value) {
        return new Changeable<>(value);
    }

    @Nullable
    public T get() {
        return value;
    }
}
