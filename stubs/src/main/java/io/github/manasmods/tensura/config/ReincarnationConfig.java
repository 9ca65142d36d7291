/* Stand-in for Tensura's ReincarnationConfig (host, not the real mod): races offered at (re)incarnation and the
   skills granted with them; config/tensura/reincarnation_config.toml. */
package io.github.manasmods.tensura.config;

import java.util.ArrayList;
import java.util.List;

import io.github.manasmods.manascore.config.api.Comment;
import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.manascore.config.api.ManasSubConfig;

public class ReincarnationConfig extends ManasConfig {
    public Races Races = new Races();
    public Skills Skills = new Skills();

    @Override
    public String getFileName() {
        return "tensura/reincarnation_config";
    }

    public static class Races extends ManasSubConfig {
        @Comment("Races a new player may choose")
        public List<String> startingRaces = new ArrayList<>(List.of("tensura:human"));
        @Comment("Races the random choice picks from")
        public List<String> randomRaces = new ArrayList<>(List.of("tensura:human"));
    }

    public static class Skills extends ManasSubConfig {
        @Comment("Skills every new character learns")
        public List<String> startingSkills = new ArrayList<>();
        @Comment("Unique skills rolled at reincarnation")
        public int uniqueSkills = 1;
    }
}
