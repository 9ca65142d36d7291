/* Small replacement for ManasCore's SkillAPI (library): the skill registry and each entity's skill storage. */
package io.github.manasmods.manascore.skill.api;

import dev.architectury.registry.registries.Registrar;
import io.github.manasmods.manascore.ManasCore;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public final class SkillAPI {
    public static final ResourceKey<Registry<ManasSkill>> SKILL_REGISTRY_KEY =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("manascore", "skills"));
    private static final Registrar<ManasSkill> SKILLS = new Registrar<>(SKILL_REGISTRY_KEY);

    static {
        ManasCore.init();
    }

    private SkillAPI() {
    }

    public static Registrar<ManasSkill> getSkillRegistry() {
        return SKILLS;
    }

    public static SkillStorage getSkillsFrom(LivingEntity entity) {
        return SkillStorage.of(entity);
    }
}
