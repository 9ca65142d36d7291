/* Stand-in for Tensura's AspectualMagic (host, not the real mod): magic of one aspect. */
package io.github.manasmods.tensura.ability.magic.aspectual;

import io.github.manasmods.tensura.ability.magic.Magic;

public class AspectualMagic extends Magic {
    private final AspectualType aspectualType;

    public AspectualMagic(AspectualType aspectualType) {
        super(MagicType.ASPECTUAL);
        this.aspectualType = aspectualType;
    }

    public AspectualType getAspectualType() {
        return aspectualType;
    }

    public enum AspectualType {
        EARTH, FIRE, WATER, WIND, SPACE, LIGHT, DARKNESS, GRAVITY, BLOOD;

        public String getNamespace() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }
}
