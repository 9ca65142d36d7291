/* Stand-in for Minecraft's DataFixTypes (host, not the real game): names the kind of saved file; no upgrading is done. */
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL,
    PLAYER,
    SAVED_DATA_COMMAND_STORAGE
}
