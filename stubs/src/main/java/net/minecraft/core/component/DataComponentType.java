/* Stand-in for Minecraft's DataComponentType (host, not the real game): a typed key for item data; built with builder(). */
package net.minecraft.core.component;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.StreamCodec;

public final class DataComponentType<T> {
    private final StreamCodec<?, T> streamCodec;

    private DataComponentType(StreamCodec<?, T> streamCodec) {
        this.streamCodec = streamCodec;
    }

    public static <T> Builder<T> builder() {
        return new Builder<>();
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this));
    }

    public static class Builder<T> {
        private StreamCodec<?, T> streamCodec;

        public DataComponentType<T> build() {
            // Always null here; Minecraft's builder sets codecs.
            return new DataComponentType<>(streamCodec);
        }
    }
}
