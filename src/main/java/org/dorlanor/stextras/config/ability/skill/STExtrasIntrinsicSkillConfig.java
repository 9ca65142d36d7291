/*
 * Holds the Blacksmith intrinsic skill's cooldowns as one nested sub-config, written to its own
 * file under the stextras config folder.
 */
package org.dorlanor.stextras.config.ability.skill;

import io.github.manasmods.manascore.config.api.Comment;
import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.manascore.config.api.ManasSubConfig;
import io.github.manasmods.manascore.config.api.SyncToClient;

/**
 * Values are sent to clients so both sides read the same cooldowns.
 */
@SyncToClient
public class STExtrasIntrinsicSkillConfig extends ManasConfig {
    /**
     * The single Blacksmith section; its cooldowns default to 10 and 5 seconds, so mastery halves
     * the wait unless edited.
     */
    public Blacksmith Blacksmith = new Blacksmith();

    public String getFileName() {
        return "stextras/ability/skill/intrinsic_config";
    }

    public static class Blacksmith extends ManasSubConfig {
        @Comment("The cooldown in seconds.")
        public int cooldown = 10;

        @Comment("The cooldown in seconds when the skill is mastered.")
        public int cooldownMastered = 5;
    }
}
