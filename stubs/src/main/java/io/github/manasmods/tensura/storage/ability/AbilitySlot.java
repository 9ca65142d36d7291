/* Stand-in for Tensura's AbilitySlot (host, not the real mod): one hotbar slot of an ability preset (skill + mode). */
package io.github.manasmods.tensura.storage.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import org.jetbrains.annotations.Nullable;

public class AbilitySlot {
    @Nullable
    private ManasSkill skill;
    private int mode;

    public AbilitySlot() {
    }

    public AbilitySlot(@Nullable ManasSkill skill, int mode) {
        this.skill = skill;
        this.mode = mode;
    }

    @Nullable
    public ManasSkill getSkill() {
        return skill;
    }

    public int getMode() {
        return mode;
    }

    public boolean isEmpty() {
        return skill == null;
    }
}
