package org.dorlanor.stextras.config.ability.skill;

import io.github.manasmods.manascore.config.api.Comment;
import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.manascore.config.api.ManasSubConfig;
import io.github.manasmods.manascore.config.api.SyncToClient;

import java.util.List;

/**
 * Values are sent to clients, because the imitator screen reads the entries for its details.
 */
@SyncToClient
public class STExtrasUniqueSkillConfig extends ManasConfig {
    /**
     * The field and the nested class share the name Imitator.
     */
    public Imitator Imitator = new Imitator();

    /**
     * Path of the config file, relative to the config root, without an extension.
     */
    public String getFileName() {
        return "stextras/ability/skill/unique_config";
    }

    /**
     * Each entry splits on "|" into four parts, so a description cannot contain "|". The skill
     * part may list several ids separated by commas.
     */
    public static class Imitator extends ManasSubConfig {
        /**
         * The skill list is comma-separated; an entity is listed once the player has killed it.
         */
        @Comment("Entities that can be imitated. Format: 'entity_id|type|description|skill_id[,skill_id...]'.")
        public List<String> entries = List.of(
                "minecraft:wolf|Beast|A pack hunter that tracks its prey by scent.|stextras:keen_nose",
                "minecraft:piglin_brute|Humanoid|A brute that guards the forges of the nether.|stextras:blacksmith"
        );

        /**
         * 600 seconds is ten minutes.
         */
        @Comment("The cooldown in seconds.")
        public int cooldown = 600;
    }
}
