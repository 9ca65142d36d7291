/* Stand-in for Tensura's CommonSkills (host, not the real mod): the common skills the add-on names. */
package io.github.manasmods.tensura.registry.skill;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.tensura.ability.skill.Skill;

public final class CommonSkills {
    public static final RegistrySupplier<Skill> SELF_REGENERATION = TensuraSkillRegistry.skill("self_regeneration", Skill.SkillType.COMMON);

    /** Loading the class registers the skills above. */
    public static void init() {
    }
}
