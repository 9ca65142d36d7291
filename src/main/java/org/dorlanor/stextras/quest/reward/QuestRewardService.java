/*
 * Hands out a quest's rewards on the server. grant gives a player items, skills, experience,
 * reincarnation essence and console commands, in that order. grantSubordinate gives a subordinate
 * entity only skills and commands, taken from the quest's separate subordinate reward set. Both
 * return at once when their reward set is null or empty. Both route skills through grantSkills,
 * which builds a Tensura skill instance per entry and logs and skips any entry it can't grant
 * instead of throwing.
 */
package org.dorlanor.stextras.quest.reward;

import com.mojang.logging.LogUtils;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.TensuraSkillInstance;
import io.github.manasmods.tensura.storage.TensuraStorages;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.dorlanor.stextras.quest.definition.QuestDefinition;
import org.dorlanor.stextras.quest.definition.QuestRewardItem;
import org.dorlanor.stextras.quest.definition.QuestRewardSet;
import org.dorlanor.stextras.quest.definition.QuestRewardSkill;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.storage.player.ISTExtrasPlayer;
import org.slf4j.Logger;

public final class QuestRewardService {
    private static final Logger LOGGER = LogUtils.getLogger();

    private QuestRewardService() {}

    public static void grant(ServerPlayer player, QuestDefinition quest) {
        if (quest.rewards == null || quest.rewards.isEmpty()) return;

        if (quest.rewards.items != null) {
            for (QuestRewardItem itemReward : quest.rewards.items) {
                Item item = BuiltInRegistries.ITEM.get(itemReward.id);
                if (item != null) {
                    // A count of zero or below still gives one item, so a count of 0 yields a
                    // single item rather than nothing. placeItemBackInInventory drops whatever
                    // doesn't fit instead of losing it.
                    player.getInventory().placeItemBackInInventory(new ItemStack(item, Math.max(1, itemReward.count)));
                }
            }
        }

        grantSkills(player, quest.rewards, quest);

        if (quest.rewards.xp != null && quest.rewards.xp > 0) {
            player.giveExperiencePoints(quest.rewards.xp);
        }

        if (quest.rewards.re != null && quest.rewards.re > 0) {
            // The raw reward is not added directly. GetREBoosted receives the player's Tensura
            // reset counter, the reward amount and the quest category, and its result is added to
            // the player's current essence.
            int current = ((ISTExtrasPlayer) player).getReincarnationEssence();
            ((ISTExtrasPlayer) player).setReincarnationEssence(current + STExtarsStorage.Player.GetREBoosted(
                    TensuraStorages.getPlayerDataFrom(player).getResetCounter(), quest.rewards.re, quest.category));
        }

        if (quest.rewards.commands != null) {
            MinecraftServer server = player.server;
            for (String command : quest.rewards.commands) {
                // Commands run from the server's own command source with output suppressed, so
                // they act at server level and print nothing. Any player target must be written
                // into the command text itself.
                server.getCommands().performPrefixedCommand(server.createCommandSourceStack().withSuppressedOutput(), command);
            }
        }
    }

    public static void grantSubordinate(ServerPlayer owner, LivingEntity subordinate, QuestDefinition quest) {
        if (quest.subordinateRewards == null || quest.subordinateRewards.isEmpty()) return;

        grantSkills(subordinate, quest.subordinateRewards, quest);

        if (quest.subordinateRewards.commands != null) {
            MinecraftServer server = owner.server;
            for (String command : quest.subordinateRewards.commands) {
                // Each command runs as the subordinate at permission level 4 with output
                // suppressed, so @s resolves to the subordinate; the owner is only used to reach
                // the server.
                server.getCommands().performPrefixedCommand(subordinate.createCommandSourceStack().withPermission(4).withSuppressedOutput(), command);
            }
        }
    }

    private static void grantSkills(LivingEntity target, QuestRewardSet rewards, QuestDefinition quest) {
        if (rewards.skills == null) return;

        for (QuestRewardSkill skillReward : rewards.skills) {
            // Entries without an id are skipped silently, and unknown ids are logged and skipped,
            // so one bad entry never stops the rest of the list.
            if (skillReward.id == null) continue;
            ManasSkill skill = SkillAPI.getSkillRegistry().get(skillReward.id);
            if (skill == null) {
                LOGGER.warn("[STExtras] Unknown Tensura skill reward '{}' in quest '{}'", skillReward.id, quest.id);
                continue;
            }

            ManasSkillInstance instance = new TensuraSkillInstance(skill);
            // A negative mastery leaves the new instance's default mastery untouched.
            if (skillReward.mastery >= 0) instance.setMastery(skillReward.mastery);
            if (skillReward.noMagiculeCost) {
                instance.getOrCreateTag().putBoolean("NoMagiculeCost", true);
            }

            boolean learned = SkillHelper.learnSkill(target, instance, skillReward.removeTime, net.minecraft.network.chat.Component.empty());
            SkillStorage skillStorage = SkillAPI.getSkillsFrom(target);
            // A false result from learnSkill counts as a failure only when the target also lacks
            // the skill afterwards. A skill the target already had is therefore treated as granted
            // and still reaches markDirty.
            if (!learned && (skillStorage == null || skillStorage.getSkill(skillReward.id).isEmpty())) {
                LOGGER.warn("[STExtras] Failed to grant Tensura skill reward '{}' to '{}' in quest '{}'", skillReward.id, target.getName().getString(), quest.id);
                continue;
            }

            if (skillStorage != null) {
                skillStorage.markDirty();
            }
        }
    }
}
