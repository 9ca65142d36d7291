/* Stand-in for Minecraft's Language (host, not the real game): en_us strings from every assets/<ns>/lang/en_us.json on the class path. */
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Loads once, on first use, every en_us.json found on the class path, following jar manifest
 * Class-Path entries. When files overlap, the first file defining a key wins. Non-string values
 * are skipped, and broken files are logged and skipped. The game's default Language reads only the
 * vanilla en_us file and can be swapped through inject. This stub has no such hook and does not
 * let you pick a language.
 */
public class Language {
    private static final Pattern LANG_ENTRY = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private final Map<String, String> strings;

    private Language(Map<String, String> strings) {
        this.strings = strings;
    }

    private static final class Holder {
        static final Language INSTANCE = new Language(load());
    }

    public static Language getInstance() {
        return Holder.INSTANCE;
    }

    /** The text for {@code key}, or the key itself when there is none. */
    public String getOrDefault(String key) {
        return strings.getOrDefault(key, key);
    }

    /** Class-path entries in order (following a jar manifest's Class-Path); the first file defining a key wins. */
    private static Map<String, String> load() {
        Map<String, String> out = new HashMap<>();
        Deque<Path> todo = new ArrayDeque<>();
        for (String e : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!e.isEmpty()) todo.add(Paths.get(e).toAbsolutePath().normalize());
        }
        Set<Path> seen = new HashSet<>();
        while (!todo.isEmpty()) {
            Path entry = todo.poll();
            if (!seen.add(entry)) continue;
            try {
                if (Files.isDirectory(entry)) {
                    Path assets = entry.resolve("assets");
                    if (!Files.isDirectory(assets)) continue;
                    try (Stream<Path> namespaces = Files.list(assets).sorted()) {
                        for (Path ns : (Iterable<Path>) namespaces::iterator) {
                            Path file = ns.resolve("lang/en_us.json");
                            if (Files.isRegularFile(file)) {
                                try (InputStream in = Files.newInputStream(file)) {
                                    read(in, file.toString(), out);
                                }
                            }
                        }
                    }
                } else if (Files.isRegularFile(entry)) {
                    try (JarFile jar = new JarFile(entry.toFile())) {
                        for (JarEntry je : (Iterable<JarEntry>) jar.stream()::iterator) {
                            if (LANG_ENTRY.matcher(je.getName()).matches()) {
                                try (InputStream in = jar.getInputStream(je)) {
                                    read(in, entry + "!" + je.getName(), out);
                                }
                            }
                        }
                        String cp = jar.getManifest() == null ? null
                                : jar.getManifest().getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
                        if (cp != null) {
                            for (String ref : cp.trim().split("\\s+")) {
                                if (!ref.isEmpty()) todo.add(manifestPath(entry, ref));
                            }
                        }
                    }
                }
            } catch (IOException | RuntimeException ex) {
                System.err.println("Language: skipping " + entry + ": " + ex);
            }
        }
        return out;
    }

    private static Path manifestPath(Path jar, String ref) {
        URI uri = ref.startsWith("file:") ? URI.create(ref) : jar.getParent().toUri().resolve(ref);
        return Paths.get(uri).toAbsolutePath().normalize();
    }

    private static void read(InputStream in, String name, Map<String, String> out) {
        try {
            JsonObject obj = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                if (e.getValue().isJsonPrimitive()) out.putIfAbsent(e.getKey(), e.getValue().getAsString());
            }
        } catch (RuntimeException ex) {
            System.err.println("Language: bad lang file " + name + ": " + ex);
        }
    }
}
