/* Stand-in for Tensura's skill registration helper (host, not the real mod): registers Tensura abilities into
   ManasCore's skill registry under the "tensura" namespace. */
package io.github.manasmods.tensura.registry.skill;

import java.util.function.Supplier;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import net.minecraft.resources.ResourceLocation;

final class TensuraSkillRegistry {
    static <E extends ManasSkill> RegistrySupplier<E> register(String name, Supplier<E> supplier) {
        return SkillAPI.getSkillRegistry().register(ResourceLocation.fromNamespaceAndPath("tensura", name), supplier);
    }

    static RegistrySupplier<Skill> skill(String name, Skill.SkillType type) {
        return register(name, () -> new Skill(type));
    }
}
