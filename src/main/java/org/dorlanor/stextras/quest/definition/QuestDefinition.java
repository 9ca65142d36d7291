/*
 * Holds one quest's settings as mutable public fields: the objective kind, the target and
 * enchantment lists, the required amount, reward sets for the player and for subordinates,
 * classification values and stage bounds. Two helpers read the creator and the stage bounds. toNbt
 * and fromNbt hand all work to QuestDefinitionNbtCodec, so the tag layout is defined there and not
 * in this class.
 */
package org.dorlanor.stextras.quest.definition;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.MobCategory;

import org.dorlanor.stextras.quest.codec.QuestDefinitionNbtCodec;

/**
 * Definition of a quest including its requirements and possible rewards.
 */
public class QuestDefinition {
    public ResourceLocation id;
    public String name;

    public QuestObjectiveType creator;
    /**
     * The target lists start as empty mutable ArrayLists, so callers can add to them without a
     * null check.
     */
    public List<ResourceLocation> types = new ArrayList<>();
    public List<ResourceLocation> damageTypes = new ArrayList<>();
    public List<ResourceLocation> damageTypeTags = new ArrayList<>();
    public List<ResourceLocation> enchantItems = new ArrayList<>();
    public List<ResourceLocation> enchantments = new ArrayList<>();
    /**
     * Both enchant level bounds start at -1, the same unset value the stage bounds use.
     */
    public int minEnchantLevel = -1;
    public int maxEnchantLevel = -1;
    public ResourceLocation spiritLevel;
    public int amount;
    /**
     * Unlike subordinateRewards, the main reward set starts null until assigned.
     */
    public QuestRewardSet rewards;
    public QuestSubordinateMode subordinate = QuestSubordinateMode.NONE;
    public QuestRewardSet subordinateRewards = new QuestRewardSet();
    public QuestCategory category;
    public QuestRarity rarity;
    public int prestige;
    public int cooldownSeconds = -1;
    public ResourceLocation race;
    public MobCategory mobCategory;
    /**
     * List.of() is immutable, so tags must be replaced with a new list rather than added to.
     */
    public List<String> tags = List.of();
    /** Stage constraint: -1 means any. */
    public int minStage = -1;
    public int maxStage = -1;
    public boolean statFirst = false;

    /** Whether this quest needs no amount (mastery quests). */
    public boolean noAmountRequired() {
        // Only MASTER returns true here; MASTER_TYPE and the magic mastery kinds still count
        // toward an amount.
        return creator == QuestObjectiveType.MASTER;
    }

    /** Does this quest have stage constraints */
    public boolean hasStageConstraint() {
        // One bound is enough: minStage 2 with maxStage -1 counts as constrained.
        return minStage >= 0 || maxStage >= 0;
    }

    public CompoundTag toNbt() {
        return QuestDefinitionNbtCodec.toNbt(this);
    }

    public static QuestDefinition fromNbt(CompoundTag tag) {
        return QuestDefinitionNbtCodec.fromNbt(tag);
    }
}
