/* Stand-in for Tensura's Magic (host, not the real mod): a spell of one MagicType. */
package io.github.manasmods.tensura.ability.magic;

import io.github.manasmods.tensura.ability.TensuraSkill;
import net.minecraft.ChatFormatting;

public class Magic extends TensuraSkill {
    private final MagicType type;

    public Magic(MagicType type) {
        this.type = type;
    }

    public MagicType getType() {
        return type;
    }

    @Override
    public ChatFormatting getNameColor() {
        return ChatFormatting.LIGHT_PURPLE;
    }

    public enum MagicType {
        ASPECTUAL, SPIRITUAL, SUMMONING, NECROMANCY, HOLY;

        public String getNamespace() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }
}
