/* Small replacement for DataFixerUpper's MapCodec (library): here only the unit codec, which yields a fresh value. */
package com.mojang.serialization;

import java.util.function.Supplier;

public class MapCodec<A> {
    private final Supplier<A> unit;

    private MapCodec(Supplier<A> unit) {
        this.unit = unit;
    }

    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>(value);
    }
}
