/* Stand-in for Tensura's SpiritualMagic (host, not the real mod): magic lent by a spirit of an element and level. */
package io.github.manasmods.tensura.ability.magic.spiritual;

import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.magic.Magic;

public class SpiritualMagic extends Magic {
    private final Element elemental;
    private final SpiritLevel level;

    public SpiritualMagic(Element elemental, SpiritLevel level) {
        super(MagicType.SPIRITUAL);
        this.elemental = elemental;
        this.level = level;
    }

    public Element getElemental() {
        return elemental;
    }

    public SpiritLevel getLevel() {
        return level;
    }

    public enum SpiritLevel {
        LESSER, MEDIUM, GREATER, LORD;

        public String getNamespace() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }
}
