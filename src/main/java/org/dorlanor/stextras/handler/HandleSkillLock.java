/*
 * Stops a locked skill from simply being lost when it is removed from a server player, and charges
 * a mastery penalty scaled by soul grade instead. By default the removal is cancelled and the
 * existing instance keeps the reduced mastery. For skills set up to reset, the removal goes ahead.
 * The reduced mastery and the skill's ability-slot placements are then stored in a shared
 * concurrent map, and a server-thread task re-learns a fresh default instance and puts it back
 * into the same slots. init must run once to register the listener.
 */
package org.dorlanor.stextras.handler;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.SkillEvents;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;
import io.github.manasmods.tensura.storage.ability.IAbility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.storage.STExtarsStorage;

public class HandleSkillLock {
    /**
     * Keyed by player UUID and skill id. Filled by queueSkillReset and emptied by the deferred
     * task. A second queue for the same key before the task runs overwrites the first, so only the
     * last values are restored; the later task then finds nothing and returns.
     */
    private static final Map<ResetKey, PendingSkillReset> PENDING_SKILL_RESETS = new ConcurrentHashMap<>();

    public static void init() {
        registerRemoveSkillListener();
    }

    private static void registerRemoveSkillListener() {
        SkillEvents.REMOVE_SKILL.register((instance, player, event) -> {
            boolean skillLocked = false;
            // Only server players are checked, so on a client the removal always passes.
            if (player instanceof ServerPlayer sp) {
                skillLocked = STExtarsStorage.Player.isSkillLocked(sp, instance.getSkillId());
                if (skillLocked) {
                    int soulGrade = STExtarsStorage.Player.getSoulGradeLevel(sp);
                    // Example: soul grade 2 gives a 70% loss when the skill is not mastered and
                    // 55% when it is.
                    int lossPercent = masteryLossPercent(soulGrade, instance.isMastered(sp));
                    double lossFactor = lossPercent / 100.0F;
                    double current = instance.getMastery();
                    // Example: 200 mastery with a 70% loss leaves 200 × 0.3 = 60.
                    double newMastery = current * (1.0D - lossFactor);
                    if (shouldResetLockedSkillData(instance.getSkillId())) {
                        // Returning pass lets the removal finish. The reduced mastery goes to the
                        // fresh instance built later, not to the instance being removed.
                        queueSkillReset(sp, instance, newMastery);
                        return EventResult.pass();
                    }
                    // Keeping path: the penalty lands on the existing instance, and
                    // interrupt(false) below cancels the removal.
                    instance.setMastery(newMastery);
                }
            }
            if (skillLocked) {
                return EventResult.interrupt(false);
            } else {
                return EventResult.pass();
            }
        });
    }

    /**
     * The grade is clamped to 0–6, so unmastered loss runs from 100 down to 10 in steps of 15, and
     * mastered loss from 75 down to 15 in steps of 10. Example: grade 6 unmastered gives 100 − 90
     * = 10.
     */
    public static int masteryLossPercent(int soulGrade, boolean mastered) {
        soulGrade = Math.max(0, Math.min(soulGrade, 6));
        int loss = 100 - soulGrade * 15;
        if (mastered) {
            loss = 75 - soulGrade * 10;
        }
        return Math.max(0, Math.min(loss, 100));
    }

    /**
     * The global config flag wins outright. Otherwise the skill id string must exactly equal a
     * trimmed, non-null list entry.
     */
    private static boolean shouldResetLockedSkillData(ResourceLocation skillId) {
        if (STExtarsStorage.Player.CONFIG_SKILL_LOCK.RestSkillData)
            return true;
        List<String> resetSkills = STExtarsStorage.Player.CONFIG_SKILL_LOCK.RestSkillDataSkill;
        if (skillId == null || resetSkills == null || resetSkills.isEmpty()) {
            return false;
        }
        String skillIdText = skillId.toString();
        for (String resetSkill : resetSkills) {
            if (resetSkill != null && skillIdText.equals(resetSkill.trim())) {
                return true;
            }
        }
        return false;
    }

    private static void queueSkillReset(ServerPlayer player, ManasSkillInstance instance, double newMastery) {
        MinecraftServer server = player.getServer();
        // With no server nothing is queued, and the skill stays removed without being re-learned.
        if (server == null) {
            return;
        }

        ResetKey key = new ResetKey(player.getUUID(), instance.getSkillId());
        PendingSkillReset reset = new PendingSkillReset(
                instance.getSkill(),
                Math.max(0.0D, Math.min(newMastery, instance.getMaxMastery())),
                List.copyOf(captureAbilitySlots(player, instance.getSkill()))
        );
        PENDING_SKILL_RESETS.put(key, reset);

        // Deferred so the skill is re-learned after the current removal completes.
        server.execute(() -> restoreSkillAfterRemoval(server, key));
    }

    /**
     * Exits quietly if the entry was already taken, the player is offline, or the skill is present
     * again, so no duplicate instance is learned. If learnSkill fails, the slots are not restored.
     */
    private static void restoreSkillAfterRemoval(MinecraftServer server, ResetKey key) {
        PendingSkillReset reset = PENDING_SKILL_RESETS.remove(key);
        if (reset == null) {
            return;
        }

        ServerPlayer player = server.getPlayerList().getPlayer(key.playerId());
        if (player == null) {
            return;
        }

        SkillStorage skillStorage = SkillAPI.getSkillsFrom(player);
        if (skillStorage.getSkill(key.skillId()).isPresent()) {
            return;
        }

        ManasSkillInstance freshInstance = reset.skill().createDefaultInstance();
        // Sets the same tag that ServerHooks.syncLockedSkills puts on re-granted locked skills.
        freshInstance.getOrCreateTag().putBoolean("NoMagiculeCost", true);
        freshInstance.setMastery(reset.mastery());
        if (!skillStorage.learnSkill(freshInstance, null)) {
            return;
        }

        restoreAbilitySlots(player, reset.skill(), reset.abilitySlots());
    }

    /**
     * Walks every slot of every preset and records the preset index, slot index and mode of each
     * slot holding this skill. It returns an empty list when the player has no ability data.
     */
    private static List<AbilityRestoreData> captureAbilitySlots(ServerPlayer player, ManasSkill skill) {
        IAbility abilityData = TensuraStorages.getAbilityFrom(player);
        if (abilityData == null) {
            return List.of();
        }

        List<AbilityRestoreData> slotsToRestore = new ArrayList<>();
        int presetCount = abilityData.getPresets().size();
        for (int presetIndex = 0; presetIndex < presetCount; presetIndex++) {
            List<AbilitySlot> presetSlots = abilityData.getAbilitySlots(presetIndex);
            for (int slotIndex = 0; slotIndex < presetSlots.size(); slotIndex++) {
                AbilitySlot slot = presetSlots.get(slotIndex);
                if (slot == null || slot.isEmpty() || slot.getSkill() == null || !skill.equals(slot.getSkill())) {
                    continue;
                }

                slotsToRestore.add(new AbilityRestoreData(presetIndex, slotIndex, slot.getMode()));
            }
        }

        return slotsToRestore;
    }

    /**
     * Indices saved earlier are re-checked against the current preset and slot counts, and
     * out-of-range entries are skipped. markDirty runs once after all slots are set.
     */
    private static void restoreAbilitySlots(ServerPlayer player, ManasSkill skill, List<AbilityRestoreData> abilitySlots) {
        if (abilitySlots.isEmpty()) {
            return;
        }

        IAbility abilityData = TensuraStorages.getAbilityFrom(player);
        if (abilityData == null) {
            return;
        }

        int presetCount = abilityData.getPresets().size();
        for (AbilityRestoreData abilitySlot : abilitySlots) {
            if (abilitySlot.presetIndex() < 0 || abilitySlot.presetIndex() >= presetCount) {
                continue;
            }

            List<AbilitySlot> presetSlots = abilityData.getAbilitySlots(abilitySlot.presetIndex());
            if (abilitySlot.slotIndex() < 0 || abilitySlot.slotIndex() >= presetSlots.size()) {
                continue;
            }

            abilityData.setAbilitySlot(abilitySlot.presetIndex(), abilitySlot.slotIndex(), skill, abilitySlot.mode());
        }

        abilityData.markDirty();
    }

    /**
     * Records compare by value, so a new key built from the same UUID and id finds the stored
     * entry.
     */
    private record ResetKey(UUID playerId, ResourceLocation skillId) {}

    private record PendingSkillReset(ManasSkill skill, double mastery, List<AbilityRestoreData> abilitySlots) {}

    private record AbilityRestoreData(int presetIndex, int slotIndex, int mode) {}
}
