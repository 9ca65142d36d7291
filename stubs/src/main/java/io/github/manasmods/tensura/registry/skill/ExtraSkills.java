/* Stand-in for Tensura's ExtraSkills (host, not the real mod): the extra skills the add-on names. */
package io.github.manasmods.tensura.registry.skill;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.tensura.ability.skill.Skill;

public final class ExtraSkills {
    public static final RegistrySupplier<Skill> SAGE = TensuraSkillRegistry.skill("sage", Skill.SkillType.EXTRA);

    /** Loading the class registers the skills above. */
    public static void init() {
    }
}
