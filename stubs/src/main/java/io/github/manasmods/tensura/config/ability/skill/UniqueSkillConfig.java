/* Stand-in for Tensura's UniqueSkillConfig (host, not the real mod): per-unique-skill settings; only Creator here. */
package io.github.manasmods.tensura.config.ability.skill;

import java.util.ArrayList;
import java.util.List;

import io.github.manasmods.manascore.config.api.Comment;
import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.manascore.config.api.ManasSubConfig;

public class UniqueSkillConfig extends ManasConfig {
    public Creator Creator = new Creator();

    @Override
    public String getFileName() {
        return "tensura/ability/skill/unique_config";
    }

    public static class Creator extends ManasSubConfig {
        @Comment("Unique skills the Creator skill can create")
        public List<String> uniqueSkills = new ArrayList<>();
    }
}
