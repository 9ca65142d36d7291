/* Small replacement for Architectury's Platform (library): the environment and the mods the host loaded. */
package dev.architectury.platform;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import dev.architectury.utils.Env;

public final class Platform {
    /** Mod ids the host loaded; the start program fills it. */
    public static final Set<String> LOADED_MODS = new CopyOnWriteArraySet<>();
    /** The host's side; the start program runs a client with its integrated server. */
    public static Env environment = Env.CLIENT;

    private Platform() {
    }

    public static boolean isModLoaded(String id) {
        return LOADED_MODS.contains(id);
    }

    public static Env getEnvironment() {
        return environment;
    }
}
