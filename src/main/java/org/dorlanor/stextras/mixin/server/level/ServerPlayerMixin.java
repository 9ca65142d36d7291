/*
 * Attaches two pieces of per-player state to the server player: quest storage, and a storage
 * holding reincarnation essence, soul grade and two locked-skill lists. The interface methods only
 * forward to that storage. Both objects are written into and read from the same player save tag.
 * The player storage goes in at the start of vanilla save and load, and the quests at the end.
 * After each player tick, whichever object reports itself dirty is sent to the client and its flag
 * is cleared.
 */
package org.dorlanor.stextras.mixin.server.level;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.net.S2C.STExtrasPlayerStorageSync;
import org.dorlanor.stextras.net.STExtrasQuestSync;
import org.dorlanor.stextras.storage.player.ISTExtrasPlayer;
import org.dorlanor.stextras.storage.player.STExtrasPlayerStorage;
import org.dorlanor.stextras.storage.quest.ISTExtrasQuests;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerPlayer.class)
public class ServerPlayerMixin implements ISTExtrasPlayer, ISTExtrasQuests {

	// ============ QUESTS ============
	@Unique
	private final STExtrasQuestStorage stextras$quests = new STExtrasQuestStorage();

	@Override
	public STExtrasQuestStorage stextras$getQuests() {
		return this.stextras$quests;
	}

	@Inject(method = "addAdditionalSaveData(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("RETURN"))
	private void stextras$saveQuests(CompoundTag tag, CallbackInfo ci) {
		// Runs after vanilla has written its own fields, adding the quest entries to the same root
		// tag.
		this.stextras$quests.writeNbt(tag);
	}

	@Inject(method = "readAdditionalSaveData(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("RETURN"))
	private void stextras$loadQuests(CompoundTag tag, CallbackInfo ci) {
		// Runs at RETURN, after both the vanilla fields and the player storage (read at HEAD) have
		// been loaded from the tag.
		this.stextras$quests.readNbt(tag);
	}

	// ============ PLAYER DATA ============
	@Unique
	private final STExtrasPlayerStorage stextras$storage = new STExtrasPlayerStorage();

	@Override
	public int getReincarnationEssence() {
		return stextras$storage.getReincarnationEssence();
	}

	@Override
	public void setReincarnationEssence(int amount) {
		stextras$storage.setReincarnationEssence(amount);
	}

	@Override
	public int getSoulGrade() {
		return stextras$storage.getSoulGrade();
	}

	@Override
	public void setSoulGrade(int value) {
		stextras$storage.setSoulGrade(value);
	}

	@Override
	public List<ResourceLocation> getLockedSkills() {
		return stextras$storage.getLockedSkills();
	}

	@Override
	public boolean addLockedSkill(ResourceLocation id) {
		return stextras$storage.addLockedSkill(id);
	}

	@Override
	public boolean removeLockedSkill(ResourceLocation id) {
		return stextras$storage.removeLockedSkill(id);
	}

	@Override
	public void clearLockedSkills() {
		stextras$storage.clearLockedSkills();
	}

	@Override
	public List<ResourceLocation> getAdminLockedSkills() {
		return stextras$storage.getAdminLockedSkills();
	}

	@Override
	public boolean addAdminLockedSkill(ResourceLocation id) {
		return stextras$storage.addAdminLockedSkill(id);
	}

	@Override
	public boolean removeAdminLockedSkill(ResourceLocation id) {
		return stextras$storage.removeAdminLockedSkill(id);
	}

	@Override
	public void clearAdminLockedSkills() {
		stextras$storage.clearAdminLockedSkills();
	}

	@Override
	public boolean stextras$isDirty() {
		return stextras$storage.isDirty();
	}

	@Override
	public void stextras$clearDirty() {
		stextras$storage.clearDirty();
	}

	@Override
	public void stextras$clearAllData() {
		// Clears the player storage only; quest data is not touched.
		stextras$storage.stextras$clearAllData();
	}

	@Inject(method = "addAdditionalSaveData(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("HEAD"))
	private void stextras$writeExtraData(CompoundTag root, CallbackInfo ci) {
		// Injected at HEAD, so these entries are written before the vanilla fields and before the
		// quests that are added at RETURN.
		stextras$storage.writeNbt(root);
	}

	@Inject(method = "readAdditionalSaveData(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("HEAD"))
	private void stextras$readExtraData(CompoundTag root, CallbackInfo ci) {
		stextras$storage.readNbt(root);
	}

	@Inject(method = "tick()V", at = @At("RETURN"))
	private void stextras$tickSync(CallbackInfo ci) {
		// The injected code runs on the real player instance, and casting through Object is how it
		// gets a ServerPlayer reference to itself.
		ServerPlayer self = (ServerPlayer)(Object)this;
		
		// Sync player storage if dirty
		if (stextras$storage.isDirty()) {
			// Sends a snapshot to this player only. The flag is cleared after sending, so later
			// ticks send nothing until the data changes again.
			STExtrasPlayerStorageSync.sendTo(self, stextras$storage.toNet());
			stextras$storage.clearDirty();
		}
		
		// Sync quests if dirty
		if (stextras$quests.isDirty()) {
			// Quests are synced independently of the player storage, so one tick can send either
			// packet, both, or neither.
			STExtrasQuestSync.sendTo(self, stextras$quests.toNet());
			stextras$quests.clearDirty();
		}
	}
}
