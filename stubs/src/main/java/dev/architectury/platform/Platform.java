/* Small replacement for Architectury's Platform (library): the environment and the mods the host loaded. */
package dev.architectury.platform;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import dev.architectury.utils.Env;

public final class Platform {
    /** Mod ids the host loaded; the start program fills it. */
    public static final Set<String> LOADED_MODS = new CopyOnWriteArraySet<>();
    /** The host's side; the start program runs a client with its integrated server. */
    public static Env environment = Env.CLIENT;

    public static boolean isModLoaded(String id) {
        return LOADED_MODS.contains(id);
    }

    public static Env getEnvironment() {
        return environment;
    }

    /** The mod with this id, from the [[mods]] entries of the META-INF/neoforge.mods.toml files on the class path. */
    public static Mod getMod(String id) {
        try {
            for (URL url : Collections.list(Platform.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                try (InputStream in = url.openStream()) {
                    List<Config> mods = new TomlParser().parse(in).get("mods");
                    for (Config mod : mods == null ? List.<Config>of() : mods) {
                        if (id.equals(mod.get("modId"))) {
                            // The raw string is returned, so a placeholder such as
                            // ${file.jarVersion} stays unresolved, unlike NeoForge's mod list.
                            String version = mod.get("version");
                            return new Mod() {
                                public String getVersion() {
                                    return version;
                                }
                            };
                        }
                    }
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Could not read the mods' metadata", e);
        }
        throw new NoSuchElementException("No mod with id " + id);
    }
}
