/* Stand-in for Tensura's IntrinsicSkills (host, not the real mod): the intrinsic skills the add-on names. */
package io.github.manasmods.tensura.registry.skill;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.tensura.ability.skill.Skill;

public final class IntrinsicSkills {
    public static final RegistrySupplier<Skill> BEAST_TRANSFORMATION = TensuraSkillRegistry.skill("beast_transformation", Skill.SkillType.INTRINSIC);
    public static final RegistrySupplier<Skill> CHARM = TensuraSkillRegistry.skill("charm", Skill.SkillType.INTRINSIC);
    public static final RegistrySupplier<Skill> POSSESSION = TensuraSkillRegistry.skill("possession", Skill.SkillType.INTRINSIC);
    public static final RegistrySupplier<Skill> WIND_TRANSFORM = TensuraSkillRegistry.skill("wind_transform", Skill.SkillType.INTRINSIC);

    /** Loading the class registers the skills above. */
    public static void init() {
    }
}
