/* Small replacement for Architectury's Mod (library): a loaded mod's id and version, from its neoforge.mods.toml. */
package dev.architectury.platform;

public interface Mod {
    String getVersion();
}
