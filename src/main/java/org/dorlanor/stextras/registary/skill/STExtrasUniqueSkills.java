package org.dorlanor.stextras.registary.skill;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

import org.dorlanor.stextras.ability.skill.unique.ImitatorSkill;

/**
 * Skills go straight into ManasCore's skill registry, like the races in STExtrasRaces, so there
 * is nothing to register in init().
 */
public class STExtrasUniqueSkills {

    /**
     * The id "stextras:imitator" is what saved skill data refers to; changing it breaks saved
     * references to the skill.
     */
    public static final RegistrySupplier<ManasSkill> IMITATOR = register("imitator", ImitatorSkill::new);

    private static <E extends ManasSkill> RegistrySupplier<E> register(String name, Supplier<E> supplier) {
        return SkillAPI.getSkillRegistry().register(ResourceLocation.fromNamespaceAndPath("stextras", name), supplier);
    }

    /**
     * Calling this loads the class, which registers the skill above. Configs must be registered
     * first, because the skill classes read them when they load.
     */
    public static void init() {
    }
}
