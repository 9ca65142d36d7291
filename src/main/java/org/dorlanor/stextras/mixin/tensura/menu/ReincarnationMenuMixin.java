/*
 * Extends the reincarnation menu in two places. After setRace finishes for a server player, it
 * refreshes prestige quests and race prestige assignments, fires a prestige-level event carrying
 * the player's reset counter, and sends the quest store to the client. During randomUniqueSkill it
 * removes the player's own locked skills and admin-locked skills from both candidate lists. Unless
 * the prestige config says to ignore them, it also lowers the number of skills to roll by how many
 * were removed. A player with a lock on Chosen One is marked blessed if they hold that skill.
 */
package org.dorlanor.stextras.mixin.tensura.menu;

import com.llamalad7.mixinextras.sugar.Local;
import com.llamalad7.mixinextras.sugar.ref.LocalIntRef;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.menu.ReincarnationMenu;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.dorlanor.stextras.config.STPrestigeConfig;
import org.dorlanor.stextras.event.STPlayerEvents;
import org.dorlanor.stextras.net.STExtrasQuestSync;
import org.dorlanor.stextras.quest.assignment.RacePrestigeAssignmentService;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.storage.quest.ISTExtrasQuests;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;
import org.dorlanor.stextras.utils.PrestigeUtils;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ReincarnationMenu.class)
public class ReincarnationMenuMixin {
    @Inject(method = "setRace(Lnet/minecraft/world/entity/player/Player;Lio/github/manasmods/manascore/race/api/ManasRace;ZZ)V", at = @At("TAIL"))
    private static void stextras$setRace(Player player, ManasRace race, boolean resetEP, boolean grantUnique, CallbackInfo ci) {
        // All work needs a ServerPlayer, so a call on the client changes nothing.
        if (player instanceof ServerPlayer serverPlayer) {
            // Quests are applied and race assignments ensured before the event and the sync, so
            // the snapshot sent below already includes their changes.
            PrestigeUtils.applyPrestigeQuests(serverPlayer);
            RacePrestigeAssignmentService.ensureForCurrentRace(serverPlayer, false, false);
            STPlayerEvents.firePrestigeLevel(serverPlayer, TensuraStorages.getPlayerDataFrom(serverPlayer).getResetCounter());
            STExtrasQuestStorage store = ((ISTExtrasQuests) serverPlayer).stextras$getQuests();
            STExtrasQuestSync.sendWithRaceIds(serverPlayer, store.toNet());
            // The dirty flag is cleared only after the send, which marks the current state as
            // delivered.
            store.clearDirty();
        }
    }

    /**
     * Injects at the read of {@code TensuraGameRules.RESET_COUNTER_BONUS_UNIQUE} in
     * {@code randomUniqueSkill}. {@code @Local} captures the two candidate skill lists
     * and the skill count live at that point.
     */
    @Inject(
        method = "randomUniqueSkill",
        at = @At(value = "FIELD", target = "Lio/github/manasmods/tensura/world/TensuraGameRules;RESET_COUNTER_BONUS_UNIQUE:Lnet/minecraft/world/level/GameRules$Key;")
    )
    private static void stextras$applyCustomSkillLocks(
            Player player,
            boolean coverEP,
            CallbackInfo ci,
            @Local(ordinal = 0) List<ManasSkill> collection,
            @Local(ordinal = 1) List<ManasSkill> secondCollection,
            @Local(ordinal = 2) LocalIntRef skillsRef
    ) {
        // Only server players are handled. Otherwise the candidate lists and the skill count are
        // left as the original code built them.
        if (player instanceof ServerPlayer serverPlayer) {
            int customLockedCount = 0;
            List<ResourceLocation> customLocks = STExtarsStorage.Player.getLockedSkills(serverPlayer);
            List<ResourceLocation> adminLocks = STExtarsStorage.Player.getAdminLockedSkills(serverPlayer);
            
            // Blessing is handled before the removal loops, whether or not Chosen One is still
            // among the candidates.
            if (customLocks.contains(UniqueSkills.CHOSEN_ONE.getId()) || adminLocks.contains(UniqueSkills.CHOSEN_ONE.getId()))
                handleBlessing(serverPlayer);
            
            // A lock counts only if the registry resolves its id and the skill is still in the
            // first list. A skill locked in both lists is therefore counted once, because after
            // this loop it is gone from collection.
            for (ResourceLocation lockId : customLocks) {
                ManasSkill skill = SkillAPI.getSkillRegistry().get(lockId);
                if (skill != null && collection.contains(skill)) {
                    collection.remove(skill);
                    // The second list is not checked first. Removing a skill it does not hold
                    // leaves it unchanged.
                    secondCollection.remove(skill);
                    customLockedCount++;
                }
            }
            for (ResourceLocation lockId : adminLocks) {
                ManasSkill skill = SkillAPI.getSkillRegistry().get(lockId);
                if (skill != null && collection.contains(skill)) {
                    collection.remove(skill);
                    secondCollection.remove(skill);
                    customLockedCount++;
                }
            }
            
            // Reduce the skill count by the number of custom-locked skills removed
            if (!getConfig().ignoreLockedSkillsOnReset)
                skillsRef.set(skillsRef.get() - customLockedCount);
        }
    }
    
    // Marks a player who has Chosen One as blessed
    private static void handleBlessing(ServerPlayer player) {
        // Nothing happens unless the player actually holds Chosen One, and setBlessed is called
        // only when the existence is not already blessed.
        if (SkillUtils.hasSkill(player, UniqueSkills.CHOSEN_ONE.get())) {
            IExistence existence = TensuraStorages.getExistenceFrom(player);
            if (!existence.isBlessed())
                existence.setBlessed(true);
        }
    }
    
    /**
     * The config is looked up from ConfigRegistry on each call rather than cached.
     */
    private static STPrestigeConfig getConfig() {
        return ConfigRegistry.getConfig(STPrestigeConfig.class);
    }
}
