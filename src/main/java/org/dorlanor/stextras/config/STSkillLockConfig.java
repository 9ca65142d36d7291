package org.dorlanor.stextras.config;

import io.github.manasmods.manascore.config.api.Comment;
import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.manascore.config.api.SyncToClient;

import java.util.List;

/**
 * Synced to clients, because the skill-lock screen checks the same costs and limits before sending
 * a request.
 */
@SyncToClient
public class STSkillLockConfig extends ManasConfig {
    /**
     * With the default 1000 EP, 500 of it is paid in magicule.
     */
    @Comment("The EP needed to unlock a locked skill; half of it is paid in magicule.")
    public double getNeededEPToUnlockSkill = 1000.0D;

    @Comment("The soul grade paid to unlock a locked skill.")
    public int getSoulGradeCostToUnlockSkill = 1;

    @Comment("Full skill ids (namespace:path) that may be locked.")
    public List<String> validSkillsTOLock = List.of(
            "stextras:imitator",
            "stextras:keen_nose",
            "stextras:blacksmith",
            "tensura:chosen_one",
            "tensura:sage"
    );

    /**
     * Seven values, one for soul grade level 0 and one for each of levels 1 to 6.
     */
    @Comment("How many skills can be locked at soul grade levels 0 through 6.")
    public List<Integer> maxLocksPerLevel = List.of(0, 1, 1, 2, 2, 2, 3);

    /**
     * Applies to every locked skill at once. RestSkillDataSkill only matters while this stays
     * false.
     */
    @Comment("If true, every locked skill loses its progress when it is removed and kept.")
    public boolean RestSkillData = false;

    /**
     * Empty by default, so with both defaults no skill loses its progress.
     */
    @Comment("Skill ids that lose their progress when removed and kept, when RestSkillData is false.")
    public List<String> RestSkillDataSkill = List.of();

    @Override
    public String getFileName() {
        // Relative to the config root and without an extension, like the other config files.
        return "stextras/skill_lock_config";
    }
}
