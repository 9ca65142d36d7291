/* Stand-in for Tensura's Battlewill (host, not the real mod): an aura-based combat art. */
package io.github.manasmods.tensura.ability.battlewill;

import io.github.manasmods.tensura.ability.TensuraSkill;
import net.minecraft.ChatFormatting;

public class Battlewill extends TensuraSkill {
    @Override
    public ChatFormatting getNameColor() {
        return ChatFormatting.YELLOW;
    }
}
