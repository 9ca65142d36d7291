/* Stand-in for Tensura's Skill (host, not the real mod): a skill of one SkillType (common, extra, unique, ...). */
package io.github.manasmods.tensura.ability.skill;

import io.github.manasmods.tensura.ability.TensuraSkill;
import net.minecraft.ChatFormatting;

public class Skill extends TensuraSkill {
    private final SkillType type;

    public Skill(SkillType type) {
        this.type = type;
    }

    public SkillType getType() {
        return type;
    }

    @Override
    public ChatFormatting getNameColor() {
        return type.color;
    }

    @Override
    public int getModes() {
        return type == SkillType.RESISTANCE ? 0 : 1;
    }

    public enum SkillType {
        COMMON("common", ChatFormatting.WHITE),
        EXTRA("extra", ChatFormatting.AQUA),
        INTRINSIC("intrinsic", ChatFormatting.GREEN),
        RESISTANCE("resistance", ChatFormatting.GRAY),
        UNIQUE("unique", ChatFormatting.GOLD),
        ULTIMATE("ultimate", ChatFormatting.DARK_PURPLE);

        private final String namespace;
        private final ChatFormatting color;

        SkillType(String namespace, ChatFormatting color) {
            this.namespace = namespace;
            this.color = color;
        }

        public String getNamespace() {
            return namespace;
        }
    }
}
