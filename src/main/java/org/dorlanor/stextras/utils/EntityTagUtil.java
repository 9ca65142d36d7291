package org.dorlanor.stextras.utils;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.LivingEntity;

/**
 * Reads top-level values of an entity's saved NBT, for quest filters such as {@code "Variant:2"}.
 */
public final class EntityTagUtil {

    private EntityTagUtil() {
    }

    /** One NBT value of an entity. */
    public record TagValue(Tag tag) {
        /**
         * Text of a string or number value (numbers without a type suffix, so a byte 1 reads "1");
         * empty for compounds, lists and arrays.
         */
        public Optional<String> asString() {
            if (tag instanceof StringTag) return Optional.of(tag.getAsString());
            if (tag instanceof NumericTag n) return Optional.of(String.valueOf(n.getAsNumber()));
            return Optional.empty();
        }
    }

    /**
     * The value stored under {@code key} when the entity is saved; empty if the key is absent.
     */
    public static Optional<TagValue> getTagValue(LivingEntity entity, String key) {
        if (entity == null || key == null || key.isEmpty()) return Optional.empty();
        CompoundTag data = entity.saveWithoutId(new CompoundTag());
        return Optional.ofNullable(data.get(key)).map(TagValue::new);
    }
}
