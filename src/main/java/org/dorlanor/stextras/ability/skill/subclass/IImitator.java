/*
 * Contract for skills that report a creation cooldown, computed from a skill instance and a
 * player.
 */
package org.dorlanor.stextras.ability.skill.subclass;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.world.entity.player.Player;

public interface IImitator {

    int getCreationCooldown(ManasSkillInstance skillInstance, Player player);

}
