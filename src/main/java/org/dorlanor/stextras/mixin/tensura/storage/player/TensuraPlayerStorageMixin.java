/*
 * Keeps the bonus-skill lock counter at zero and the locked-skill list empty wherever Tensura's
 * player storage reads, writes, loads or saves them. Getters and mutators are intercepted at HEAD
 * and return zero or an emptied list, or are cancelled. Load runs its own body first and is then
 * cleared at TAIL, while save is cleared before its body writes the tag, so locks survive neither
 * in memory nor on disk. Both fields are shadowed, so every hook works on the storage object's own
 * state.
 */
package org.dorlanor.stextras.mixin.tensura.storage.player;

import io.github.manasmods.tensura.storage.player.TensuraPlayerStorage;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Removes Tensura's per-skill bonus-skill lock system entirely.
 *
 * Tensura stores a "next bonus skill lock count" in player storage and appends
 * locked skill resource locations. We disable:
 * - gaining new locks
 * - reading/applying existing lock limits
 */
@Mixin(value = TensuraPlayerStorage.class, remap = false)
public class TensuraPlayerStorageMixin {
    /**
     * Each hook here writes 0 to this field rather than only reporting 0, so the stored value
     * matches what the getter returns.
     */
    @Shadow(remap = false) private int bonusSkillLock;
    /**
     * Cleared in place rather than replaced, so the list object the storage holds stays the same
     * instance.
     */
    @Shadow(remap = false) private List<ResourceLocation> lockedSkills;

    @Inject(
            method = "getBonusSkillLock",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void stextras$disableBonusSkillLock(CallbackInfoReturnable<Integer> cir) {
        this.bonusSkillLock = 0;
        // Callers see no lock whatever value was loaded or set earlier.
        cir.setReturnValue(0);
    }

    @Inject(
            method = "setBonusSkillLock",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void stextras$ignoreBonusSkillLock(int value, CallbackInfo ci) {
        this.bonusSkillLock = 0;
        // Cancelling drops the requested value, so setBonusSkillLock(3) leaves the counter at 0.
        ci.cancel();
    }

    @Inject(
            method = "addLockedSkill",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void stextras$blockLockedSkillAdd(ResourceLocation skillId, CallbackInfo ci) {
        // The skill is never appended, and any leftover entries are wiped as well.
        this.lockedSkills.clear();
        ci.cancel();
    }

    @Inject(
            method = "getLockedSkills",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void stextras$clearLockedSkillsView(CallbackInfoReturnable<List<ResourceLocation>> cir) {
        this.lockedSkills.clear();
        // The returned list is the cleared backing list itself, so callers receive an empty list.
        cir.setReturnValue(this.lockedSkills);
    }

    @Inject(
            method = "limitLockedSkills",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void stextras$disableLockedSkillLimit(Level level, CallbackInfo ci) {
        this.lockedSkills.clear();
        // The original trimming body never runs; the list is simply emptied.
        ci.cancel();
    }

    @Inject(method = "load", at = @At("TAIL"), remap = false)
    private void stextras$clearBonusSkillLockOnLoad(CompoundTag tag, CallbackInfo ci) {
        // Runs at TAIL so values that load has just read from the tag are wiped after it sets
        // them.
        this.bonusSkillLock = 0;
        this.lockedSkills.clear();
    }

    @Inject(method = "save", at = @At("HEAD"), remap = false)
    private void stextras$clearBonusSkillLockOnSave(CompoundTag tag, CallbackInfo ci) {
        // Runs at HEAD so the save body writes a zero counter and an empty list into the tag.
        this.bonusSkillLock = 0;
        this.lockedSkills.clear();
    }
}
