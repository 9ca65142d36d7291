/* Stand-in for Tensura's Element (host, not the real mod): the magic/spirit elements. */
package io.github.manasmods.tensura.ability.magic;

public enum Element {
    EARTH, FIRE, WATER, WIND, SPACE, LIGHT, DARKNESS;

    public String getNamespace() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
