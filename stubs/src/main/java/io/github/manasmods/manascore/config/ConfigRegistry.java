/*
 * Small replacement for ManasCore's ConfigRegistry (library): loads and saves each registered config as
 * TOML under config/ with night-config, mapping the public fields (sub-configs become tables).
 */
package io.github.manasmods.manascore.config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import io.github.manasmods.manascore.config.api.Comment;
import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.manascore.config.api.ManasSubConfig;

public final class ConfigRegistry {
    private static final Map<Class<?>, ManasConfig> CONFIGS = new LinkedHashMap<>();

    private ConfigRegistry() {
    }

    public static Path file(ManasConfig config) {
        return Path.of("config", config.getFileName() + ".toml");
    }

    /** Registers the config, reading its file when present and writing it (with any new defaults) back. */
    public static void registerConfig(ManasConfig config) {
        CONFIGS.put(config.getClass(), config);
        Path path = file(config);
        if (Files.exists(path)) {
            try (CommentedFileConfig file = CommentedFileConfig.of(path, TomlFormat.instance())) {
                file.load();
                read(file, config);
            } catch (Exception e) {
                throw new IllegalStateException("Could not read config " + path, e);
            }
        }
        save(config);
    }

    /** The registered instance, or null when none of that class is registered. */
    @SuppressWarnings("unchecked")
    public static <T> T getConfig(Class<T> type) {
        return (T) CONFIGS.get(type);
    }

    public static void saveAllConfigs() {
        CONFIGS.values().forEach(ConfigRegistry::save);
    }

    public static void save(ManasConfig config) {
        Path path = file(config);
        try {
            Files.createDirectories(path.getParent());
            CommentedConfig out = CommentedConfig.of(LinkedHashMap::new, TomlFormat.instance());
            write(out, config);
            TomlFormat.instance().createWriter().write(out, path, com.electronwill.nightconfig.core.io.WritingMode.REPLACE);
        } catch (Exception e) {
            throw new IllegalStateException("Could not write config " + path, e);
        }
    }

    private static List<Field> fields(Object holder) {
        List<Field> fields = new ArrayList<>();
        for (Field field : holder.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                fields.add(field);
            }
        }
        return fields;
    }

    private static void write(CommentedConfig out, Object holder) throws IllegalAccessException {
        for (Field field : fields(holder)) {
            Object value = field.get(holder);
            if (value == null) {
                continue;
            }
            if (value instanceof ManasSubConfig sub) {
                CommentedConfig table = out.createSubConfig();
                write(table, sub);
                out.set(List.of(field.getName()), table);
            } else {
                out.set(List.of(field.getName()), value instanceof List<?> list ? new ArrayList<>(list) : value);
            }
            Comment comment = field.getAnnotation(Comment.class);
            if (comment != null) {
                out.setComment(List.of(field.getName()), " " + comment.value());
            }
        }
    }

    private static void read(CommentedConfig in, Object holder) throws ReflectiveOperationException {
        for (Field field : fields(holder)) {
            Object raw = in.get(List.of(field.getName()));
            if (raw == null) {
                continue;
            }
            Class<?> type = field.getType();
            if (ManasSubConfig.class.isAssignableFrom(type)) {
                Object sub = field.get(holder);
                if (sub == null) {
                    sub = type.getDeclaredConstructor().newInstance();
                    field.set(holder, sub);
                }
                if (raw instanceof CommentedConfig table) {
                    read(table, sub);
                }
            } else if (List.class.isAssignableFrom(type) && raw instanceof List<?> list) {
                Class<?> element = field.getGenericType() instanceof ParameterizedType p
                        && p.getActualTypeArguments()[0] instanceof Class<?> c ? c : Object.class;
                List<Object> values = new ArrayList<>();
                for (Object item : list) {
                    values.add(convert(item, element));
                }
                field.set(holder, values);
            } else {
                field.set(holder, convert(raw, type));
            }
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if (value instanceof Number number) {
            if (type == int.class || type == Integer.class) return number.intValue();
            if (type == long.class || type == Long.class) return number.longValue();
            if (type == double.class || type == Double.class) return number.doubleValue();
            if (type == float.class || type == Float.class) return number.floatValue();
        }
        if (type == String.class) {
            return String.valueOf(value);
        }
        return value;
    }
}
