/* Small replacement for FTB Library's ConfigGroup (library): the values an object offers for editing; setting a
   value clamps it and hands it to the object's setter, as the config screen does on accept. */
package dev.ftb.mods.ftblibrary.config;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

public class ConfigGroup {
    private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();

    public ConfigValue<Boolean> addBool(String id, boolean value, Consumer<Boolean> setter, boolean defaultValue) {
        return add(new ConfigValue<>(id, value, defaultValue, setter, UnaryOperator.identity()));
    }

    public ConfigValue<String> addString(String id, String value, Consumer<String> setter, String defaultValue) {
        return add(new ConfigValue<>(id, value, defaultValue, setter, v -> v == null ? defaultValue : v));
    }

    public ConfigValue<Integer> addInt(String id, int value, Consumer<Integer> setter, int defaultValue, int min, int max) {
        return add(new ConfigValue<>(id, value, defaultValue, setter, v -> v == null ? defaultValue : Math.max(min, Math.min(max, v))));
    }

    private <T> ConfigValue<T> add(ConfigValue<T> value) {
        values.put(value.id, value);
        return value;
    }

    public static class ConfigValue<T> {
        private final String id;
        private final T defaultValue;
        private final Consumer<T> setter;
        private final UnaryOperator<T> sanitizer;
        private T value;

        ConfigValue(String id, T value, T defaultValue, Consumer<T> setter, UnaryOperator<T> sanitizer) {
            this.id = id;
            this.value = value;
            this.defaultValue = defaultValue;
            this.setter = setter;
            this.sanitizer = sanitizer;
        }

        /**
         * The key is ignored and no name is kept here; in FTB Library it sets the translation key
         * that the config screen shows for the value.
         */
        public ConfigValue<T> setNameKey(String key) {
            return this;
        }
    }
}
