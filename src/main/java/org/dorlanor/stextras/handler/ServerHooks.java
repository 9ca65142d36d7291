/*
 * Registers the server-side event hooks of the mod. The Tensura reset-per-skill-lock game rule is
 * forced to 0 at server start, after every server tick, on join and on dimension change. On join,
 * quests are set up, locked skills the player lacks are re-granted, and a full storage snapshot
 * plus the boss-kill count is sent to the client. On respawn cloning, essence, soul grade, locked
 * skill lists and quest storage are carried over before the client is synced. register must be
 * called once, and the class cannot be instantiated.
 */
package org.dorlanor.stextras.handler;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.world.TensuraGameRules;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.net.S2C.STExtrasBossKillsSync;
import org.dorlanor.stextras.net.S2C.STExtrasPlayerStorageSync;
import org.dorlanor.stextras.quest.assignment.PlayerQuestAssignmentService;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.storage.player.ISTExtrasPlayer;
import org.dorlanor.stextras.storage.quest.ISTExtrasQuests;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;
import org.dorlanor.stextras.utils.PrestigeUtils;

public class ServerHooks {

    public static void register() {
        // Runs at start and again after every tick, so a command that changes the rule is undone
        // on the next tick.
        LifecycleEvent.SERVER_STARTED.register(ServerHooks::enforceFixedTensuraGameRules);
        TickEvent.SERVER_POST.register(ServerHooks::enforceFixedTensuraGameRules);
        // Steps run in this order so that quests and re-granted locked skills exist before the
        // snapshot is sent.
        PlayerEvent.PLAYER_JOIN.register((ServerPlayer p) -> {
            MinecraftServer server = p.server;
            enforceFixedTensuraGameRules(server);
            PlayerQuestAssignmentService.setupQuests(server, p);
            syncLockedSkills(p);
            syncAllToClient(p);
        });

        // Player clone (death/respawn): copy persistent fields
        PlayerEvent.PLAYER_CLONE.register((ServerPlayer oldP, ServerPlayer newP, boolean wonGame) -> {
            // The casts assume every ServerPlayer implements ISTExtrasPlayer; otherwise they throw
            // ClassCastException.
            ISTExtrasPlayer oldData = (ISTExtrasPlayer) oldP;
            ISTExtrasPlayer newData = (ISTExtrasPlayer) newP;
            newData.setReincarnationEssence(oldData.getReincarnationEssence());
            newData.setSoulGrade(oldData.getSoulGrade());

            // Restore locked skills
            newData.clearLockedSkills();
            for (ResourceLocation rl : oldData.getLockedSkills()) newData.addLockedSkill(rl);

            // Restore admin-locked skills
            newData.clearAdminLockedSkills();
            for (ResourceLocation rl : oldData.getAdminLockedSkills()) newData.addAdminLockedSkill(rl);

            // Quests
            STExtrasQuestStorage oldStore = ((ISTExtrasQuests) oldP).stextras$getQuests();
            STExtrasQuestStorage newStore = ((ISTExtrasQuests) newP).stextras$getQuests();
            newStore.copyFrom(oldStore);
            // The copied quests are checked against the schedule before the client receives them.
            PlayerQuestAssignmentService.ensurePlayerMatchesSchedule(newP.server, newP);
            syncAllToClient(newP);
        });

        // Dimension change repeats the rule check and quest alignment, then resends everything.
        PlayerEvent.CHANGE_DIMENSION.register((player, origin, destination) -> {
            enforceFixedTensuraGameRules(player.server);
            PlayerQuestAssignmentService.ensurePlayerMatchesSchedule(player.server, player);
            syncAllToClient(player);
        });
    }

    /**
     * Sends the full snapshot, then clears the dirty bitmask so changes already covered by it are
     * not treated as still pending. Boss kills travel in a separate payload.
     */
    public static void syncAllToClient(ServerPlayer sp) {
        ISTExtrasPlayer data = (ISTExtrasPlayer) sp;
        // Build FULL snapshot and send as the standard STExtrasPlayerStorageSync payload.
        CompoundTag full = STExtrasPlayerStorageSync.buildTagFrom(data);
        STExtrasPlayerStorageSync.sendTo(sp, full);
        // Clear the dirty bitmask
        data.stextras$clearDirty();

        // Boss kills
        STExtrasBossKillsSync.sendTo(sp, PrestigeUtils.getBossKillCount(sp));
    }

    private ServerHooks() {
    }

    // Keeps Tensura's reset-per-skill-lock game rule pinned at 0
    private static void enforceFixedTensuraGameRules(MinecraftServer server) {
        net.minecraft.world.level.GameRules.IntegerValue resetPerSkillLock = server.getGameRules().getRule(TensuraGameRules.RESET_PER_SKILL_LOCK);
        // Writes only when the value differs, so the per-tick call normally changes nothing.
        if (resetPerSkillLock.get() != 0) {
            resetPerSkillLock.set(0, server);
        }
    }

    // Grants every locked skill the player does not have yet
    private static void syncLockedSkills(ServerPlayer player) {
        List<net.minecraft.resources.ResourceLocation> lockedSkills = STExtarsStorage.Player.getLockedSkills(player);
        var skillsFrom = SkillAPI.getSkillsFrom(player);

        for (net.minecraft.resources.ResourceLocation skillId : lockedSkills) {
            io.github.manasmods.manascore.skill.api.ManasSkill skill = SkillAPI.getSkillRegistry().get(skillId);
            // Ids that are no longer in the skill registry are skipped.
            if (skill == null) {
                continue;
            }

            java.util.Optional<io.github.manasmods.manascore.skill.api.ManasSkillInstance> existingSkill = skillsFrom.getSkill(skillId);
            // Skills the player already owns are left alone, so repeated joins never stack
            // instances.
            if (existingSkill.isPresent()) {
                continue;
            }

            io.github.manasmods.manascore.skill.api.ManasSkillInstance freshInstance = skill.createDefaultInstance();
            freshInstance.getOrCreateTag().putBoolean("NoMagiculeCost", true);
            // The new instance is marked dirty before SkillHelper.learnSkill hands it to the
            // player.
            freshInstance.markDirty();
            io.github.manasmods.tensura.ability.SkillHelper.learnSkill(player, freshInstance);
        }
    }

}
