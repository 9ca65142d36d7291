/*
 * Declares and registers the mod's custom FTB Quests reward types under the stextras namespace.
 * Each type's display name comes from a translation key built from its id. Registration happens
 * while the class initializes, so calling the empty init is enough to trigger it.
 */
package org.dorlanor.stextras.integration.FTB.Quests;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftbquests.quest.reward.RewardType;
import dev.ftb.mods.ftbquests.quest.reward.RewardTypes;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.dorlanor.stextras.integration.FTB.Quests.reward.ReincarnationEssenceReward;
import org.dorlanor.stextras.integration.FTB.Quests.reward.RequiredQuestRerollReward;
import org.dorlanor.stextras.integration.FTB.Quests.reward.SoulGradePointsReward;

public final class STExtrasRewardTypes {
	public static final RewardType REINCARNATION_ESSENCE = register("reincarnation_essence", ReincarnationEssenceReward::new, "stextras:textures/ftb_visual/reincarnation-essence.png");
	public static final RewardType SOUL_GRADE_POINTS = register("soul_grade_points", SoulGradePointsReward::new, "stextras:textures/ftb_visual/soul-grade.png");
	public static final RewardType REQUIRED_QUEST_REROLL = register("required_quest_reroll", RequiredQuestRerollReward::new, "minecraft:item/writable_book");

	private STExtrasRewardTypes() {
	}

	public static void init() {
	}

	/**
	 * The icon path is looked up inside the supplier, so Icon.getIcon runs each time the supplier
	 * is invoked, not at registration. For example, id soul_grade_points becomes
	 * stextras:soul_grade_points with key ftbquests.reward.stextras.soul_grade_points.
	 */
	private static RewardType register(String id, RewardType.Provider provider, String icon) {
		return RewardTypes.register(ResourceLocation.fromNamespaceAndPath("stextras", id), provider, () -> Icon.getIcon(icon))
				.setDisplayName(Component.translatable("ftbquests.reward.stextras." + id));
	}
}
