/* Small replacement for ManasCore's ManasSubConfig (library): a section (TOML table) of a config. */
package io.github.manasmods.manascore.config.api;

public class ManasSubConfig {
}
