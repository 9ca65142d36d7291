/*
 * Adds client-side copies of extra player data to the local player: reincarnation essence, soul
 * grade, two locked-skill lists and a quest store. Setters clamp numbers to zero or above and
 * replace list contents in place. Getters hand out read-only views of the live lists, so callers
 * see later updates but cannot edit them.
 */
package org.dorlanor.stextras.mixin.client.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;

import org.dorlanor.stextras.storage.player.client.ClientSTExtrasPlayerStorage;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;
import org.dorlanor.stextras.storage.quest.client.ClientSTExtrasQuests;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(LocalPlayer.class)
public class LocalPlayerMixin implements ClientSTExtrasPlayerStorage, ClientSTExtrasQuests {

	@Unique
	private int stextras$re;

	@Unique
	private int stextras$soulGrade;

	@Unique
	private final List<ResourceLocation> stextras$lockedSkills = new ArrayList<>();

	@Unique
	private final List<ResourceLocation> stextras$adminLockedSkills = new ArrayList<>();

	/**
	 * Created once per local player and always returned as the same object, so callers change it
	 * in place.
	 */
	@Unique
	private final STExtrasQuestStorage stextras$clientQuests = new STExtrasQuestStorage();

	@Override
	public int getReincarnationEssence() {
		return this.stextras$re;
	}

	@Override
	public void setReincarnationEssence(int amount) {
		// Negative input is stored as 0; for example -5 becomes 0.
		this.stextras$re = Math.max(0, amount);
	}

	@Override
	public int getSoulGrade() {
		return this.stextras$soulGrade;
	}

	@Override
	public void setSoulGrade(int value) {
		this.stextras$soulGrade = Math.max(0, value);
	}

	@Override
	public List<ResourceLocation> getLockedSkills() {
		// Read-only view over the live list rather than a copy, so it reflects later
		// setLockedSkills calls.
		return Collections.unmodifiableList(this.stextras$lockedSkills);
	}

	@Override
	public void setLockedSkills(List<ResourceLocation> skills) {
		// Clears before copying, so a null argument simply leaves the list empty.
		this.stextras$lockedSkills.clear();
		if (skills != null) {
			this.stextras$lockedSkills.addAll(skills);
		}
	}

	@Override
	public List<ResourceLocation> getAdminLockedSkills() {
		return Collections.unmodifiableList(this.stextras$adminLockedSkills);
	}

	@Override
	public void setAdminLockedSkills(List<ResourceLocation> skills) {
		this.stextras$adminLockedSkills.clear();
		if (skills != null) {
			this.stextras$adminLockedSkills.addAll(skills);
		}
	}

	@Override
	public STExtrasQuestStorage stextras$clientQuests() {
		return this.stextras$clientQuests;
	}
}
