/* Stand-in for Tensura's UniqueSkills (host, not the real mod): the unique skills the add-on names. */
package io.github.manasmods.tensura.registry.skill;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.tensura.ability.skill.Skill;

public final class UniqueSkills {
    public static final RegistrySupplier<Skill> CHOSEN_ONE = TensuraSkillRegistry.skill("chosen_one", Skill.SkillType.UNIQUE);

    private UniqueSkills() {
    }

    /** Loading the class registers the skills above. */
    public static void init() {
    }
}
