/*
 * Contract for per-player extra data: two integer values, a player-locked and an admin-locked list
 * of skill ids, and a flag that marks unsaved changes.
 */
package org.dorlanor.stextras.storage.player;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public interface ISTExtrasPlayer {

    int getReincarnationEssence();

    void setReincarnationEssence(int amount);

    int getSoulGrade();

    void setSoulGrade(int value);


    List<ResourceLocation> getLockedSkills();
    /**
     * In the shown implementation, the add and remove methods return whether the list actually
     * changed.
     */
    boolean addLockedSkill(ResourceLocation id);
    boolean removeLockedSkill(ResourceLocation id);
    void clearLockedSkills();

    List<ResourceLocation> getAdminLockedSkills();
    boolean addAdminLockedSkill(ResourceLocation id);
    boolean removeAdminLockedSkill(ResourceLocation id);
    void clearAdminLockedSkills();

    boolean stextras$isDirty();
    void stextras$clearDirty();

    void stextras$clearAllData();

}
