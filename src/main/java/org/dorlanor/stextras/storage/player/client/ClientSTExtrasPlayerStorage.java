/*
 * Declares client-side getters and setters for a player's reincarnation essence, soul grade, and
 * two lists of locked skill identifiers: ordinary locks and admin locks.
 */
package org.dorlanor.stextras.storage.player.client;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public interface ClientSTExtrasPlayerStorage {
    int getReincarnationEssence();
    void setReincarnationEssence(int essence);
    int getSoulGrade();
    void setSoulGrade(int grade);
    List<ResourceLocation> getLockedSkills();
    void setLockedSkills(List<ResourceLocation> skills);
    List<ResourceLocation> getAdminLockedSkills();
    void setAdminLockedSkills(List<ResourceLocation> skills);
}
