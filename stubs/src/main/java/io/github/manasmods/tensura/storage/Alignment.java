/* Stand-in for Tensura's Alignment (host, not the real mod): the moral side an entity or race belongs to. */
package io.github.manasmods.tensura.storage;

public enum Alignment {
    NEUTRAL, HOLY, CHAOS, MAJIN
}
