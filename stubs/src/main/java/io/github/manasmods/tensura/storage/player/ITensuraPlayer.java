/* Stand-in for Tensura's ITensuraPlayer (host, not the real mod): per-player reincarnation data. */
package io.github.manasmods.tensura.storage.player;

public interface ITensuraPlayer {
    /** How many times the player has reincarnated (reset). */
    int getResetCounter();

    void setResetCounter(int resetCounter);

    int getBossKills();

    void markDirty();
}
