/* Stand-in for Tensura's ResistanceSkills (host, not the real mod): the resistance skills the add-on names. */
package io.github.manasmods.tensura.registry.skill;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.tensura.ability.skill.Skill;

public final class ResistanceSkills {
    public static final RegistrySupplier<Skill> MAGIC_RESISTANCE = TensuraSkillRegistry.skill("magic_resistance", Skill.SkillType.RESISTANCE);

    /** Loading the class registers the skills above. */
    public static void init() {
    }
}
