/* Small replacement for ManasCore's ManasConfig (library): a config whose public fields are its values. */
package io.github.manasmods.manascore.config.api;

public abstract class ManasConfig {
    /** Path of the file under config/, without extension. */
    public abstract String getFileName();
}
