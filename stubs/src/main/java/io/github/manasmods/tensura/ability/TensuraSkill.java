/* Stand-in for Tensura's TensuraSkill (host, not the real mod): base of Tensura abilities (skills, magic,
   battlewill) with coloured names, descriptions and slotting. */
package io.github.manasmods.tensura.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class TensuraSkill extends ManasSkill {
    @Override
    public ManasSkillInstance createDefaultInstance() {
        return new TensuraSkillInstance(this);
    }

    public ChatFormatting getNameColor() {
        return ChatFormatting.WHITE;
    }

    public MutableComponent getColoredName() {
        return getName().withStyle(getNameColor());
    }

    public Component getSkillDescription() {
        ResourceLocation id = getRegistryName();
        return id == null ? Component.empty()
                : Component.translatable(id.getNamespace() + ".skill." + id.getPath().replace('/', '.') + ".description");
    }

    /** Active abilities (those reacting to a key) can go into an ability slot; mode is the slot's mode. */
    public boolean canBeSlotted(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return getModes() > mode;
    }

    /** Number of modes a key press can use; 0 for passives. */
    public int getModes() {
        return 1;
    }
}
