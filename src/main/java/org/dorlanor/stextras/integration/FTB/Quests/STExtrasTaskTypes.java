/*
 * Declares and registers the custom FTB Quests task types that FTBQuestsEventBridge submits. Each
 * type is registered under the stextras namespace, with a display name keyed
 * ftbquests.task.stextras.<id>. The static fields register while the class initializes, and init
 * exists so FTBQuestsIntegration can force that initialization before the event bridge starts
 * submitting these tasks.
 */
package org.dorlanor.stextras.integration.FTB.Quests;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftbquests.quest.task.TaskType;
import dev.ftb.mods.ftbquests.quest.task.TaskTypes;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.dorlanor.stextras.integration.FTB.Quests.task.LockSkillTask;
import org.dorlanor.stextras.integration.FTB.Quests.task.PrestigeTask;
import org.dorlanor.stextras.integration.FTB.Quests.task.RacePrestigeTask;
import org.dorlanor.stextras.integration.FTB.Quests.task.ReachPrestigeLevelTask;
import org.dorlanor.stextras.integration.FTB.Quests.task.ReachSoulGradeTask;
import org.dorlanor.stextras.integration.FTB.Quests.task.STExtrasQuestCompleteTask;

public final class STExtrasTaskTypes {
	public static final TaskType PRESTIGE = register("prestige", PrestigeTask::new, "tensura:item/character_reset_scroll");
	public static final TaskType REACH_PRESTIGE_LEVEL = register("reach_prestige_level", ReachPrestigeLevelTask::new, "tensura:textures/gui/reset_medals/hihiirokane_reset_medal.png");
	public static final TaskType REACH_SOUL_GRADE = register("reach_soul_grade", ReachSoulGradeTask::new, "stextras:textures/ftb_visual/soul-grade.png");
	public static final TaskType RACE_PRESTIGE = register("race_prestige", RacePrestigeTask::new, "tensura:item/race_reset_scroll");
	/**
	 * This icon is an Icon with explicit UV values rather than a plain path, so it goes through
	 * the Icon overload of register.
	 */
	public static final TaskType LOCK_SKILL = register(
		"lock_skill",
		LockSkillTask::new,
		Icon.getIcon("stextras:textures/gui/skill/skill_lock_button.png").withUV(0f, 0f, 16f, 17f, 16f, 34f)
	);
	public static final TaskType STEXTRAS_QUEST_COMPLETE = register("stextras_quest_complete", STExtrasQuestCompleteTask::new, "minecraft:item/book");

	private STExtrasTaskTypes() {
	}

	/**
	 * Calling this loads the class, which runs the static registrations above once per class
	 * loader.
	 */
	public static void init() {
	}

	/**
	 * Builds the Icon once at registration, unlike the reward registry, which looks the icon up on
	 * each supplier call.
	 */
	private static TaskType register(String id, TaskType.Provider provider, String icon) {
		return register(id, provider, Icon.getIcon(icon));
	}

	/**
	 * The supplier hands back the same prebuilt Icon instance on every call.
	 */
	private static TaskType register(String id, TaskType.Provider provider, Icon icon) {
		return TaskTypes.register(ResourceLocation.fromNamespaceAndPath("stextras", id), provider, () -> icon)
				.setDisplayName(Component.translatable("ftbquests.task.stextras." + id));
	}
}
