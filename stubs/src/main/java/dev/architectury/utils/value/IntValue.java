/* Small replacement for Architectury's IntValue (library): a mutable int handed to event listeners (the xp of a block break). */
package dev.architectury.utils.value;

import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

public interface IntValue extends IntSupplier, IntConsumer {
}
