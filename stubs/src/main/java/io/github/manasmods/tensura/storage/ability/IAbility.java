/* Stand-in for Tensura's IAbility (host, not the real mod): the player's ability presets, each a row of slots. */
package io.github.manasmods.tensura.storage.ability;

import java.util.List;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import org.jetbrains.annotations.Nullable;

public interface IAbility {
    /** Preset names, one per preset. */
    List<String> getPresets();

    List<AbilitySlot> getAbilitySlots(int preset);

    void setAbilitySlot(int preset, int slot, @Nullable ManasSkill skill, int mode);

    void markDirty();
}
