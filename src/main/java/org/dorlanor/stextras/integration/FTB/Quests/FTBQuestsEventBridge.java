/*
 * Turns the mod's player events into FTB Quests task submissions. init hooks one listener per
 * event type. Each listener calls submitMatching, which walks every quest object, keeps the
 * unfinished tasks of one class that pass a filter, and submits them for the player's team. While
 * a submission runs, onPrestige and withContext record, per player UUID, which event and id caused
 * it. The public is... queries read that record, so code reached during a submission can tell why
 * it was triggered. Each record lasts only for the duration of its submission.
 */
package org.dorlanor.stextras.integration.FTB.Quests;

import dev.ftb.mods.ftbquests.quest.QuestObjectBase;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.event.STPlayerEvents;
import org.dorlanor.stextras.integration.FTB.Quests.task.LockSkillTask;
import org.dorlanor.stextras.integration.FTB.Quests.task.PrestigeTask;
import org.dorlanor.stextras.integration.FTB.Quests.task.RacePrestigeTask;
import org.dorlanor.stextras.integration.FTB.Quests.task.ReachPrestigeLevelTask;
import org.dorlanor.stextras.integration.FTB.Quests.task.ReachSoulGradeTask;
import org.dorlanor.stextras.integration.FTB.Quests.task.STExtrasQuestCompleteTask;

public final class FTBQuestsEventBridge {
	/**
	 * UUIDs of players whose prestige submission is running; only onPrestige adds and removes
	 * them.
	 */
	private static final Set<UUID> PRESTIGE_SUBMITTING = new HashSet<>();
	/**
	 * Per-player id of the quest, race prestige or skill lock currently being reported, one map
	 * per event kind. withContext writes these maps and matchesContext reads them.
	 */
	private static final Map<UUID, ResourceLocation> QUEST_COMPLETING = new HashMap<>();
	private static final Map<UUID, ResourceLocation> RACE_PRESTIGE_COMPLETING = new HashMap<>();
	private static final Map<UUID, ResourceLocation> SKILL_LOCKING = new HashMap<>();

	private FTBQuestsEventBridge() {
	}

	/**
	 * Nothing here guards against a second call, which would register every listener again;
	 * FTBQuestsIntegration.init calls this at most once.
	 */
	public static void init() {
		STPlayerEvents.PRESTIGE.register(FTBQuestsEventBridge::onPrestige);
		// Prestige-level and soul-grade events submit every open task of their type with no filter
		// and no context record, so the event's level or grade values are not passed along.
		STPlayerEvents.PRESTIGE_LEVEL.register((player, prestigeLevel) -> submitMatching(player, ReachPrestigeLevelTask.class, task -> true));
		STPlayerEvents.SOUL_GRADE_CHANGED.register((player, before, after) -> submitMatching(player, ReachSoulGradeTask.class, task -> true));
		STPlayerEvents.SKILL_LOCK_CHANGED.register((player, skillId, locked) -> {
			// Only locking submits tasks; an unlock event is ignored.
			if (locked) {
				withContext(SKILL_LOCKING, player, skillId, () -> submitMatching(player, LockSkillTask.class, task -> task.matchesSkill(skillId)));
			}
		});
		STPlayerEvents.QUEST_COMPLETED.register((player, questId) -> withContext(
			QUEST_COMPLETING,
			player,
			questId,
			() -> submitMatching(player, STExtrasQuestCompleteTask.class, task -> task.matchesQuest(questId))
		));
		STPlayerEvents.RACE_PRESTIGE_COMPLETED.register((player, raceId) -> withContext(
			RACE_PRESTIGE_COMPLETING,
			player,
			raceId,
			() -> submitMatching(player, RacePrestigeTask.class, task -> task.matchesRace(raceId))
		));
	}

	/**
	 * True only while onPrestige is inside its submission for this player; a null player gives
	 * false.
	 */
	public static boolean isPrestigeSubmitting(ServerPlayer player) {
		return player != null && PRESTIGE_SUBMITTING.contains(player.getUUID());
	}

	public static boolean isQuestCompleting(ServerPlayer player, String configuredQuestId) {
		return matchesContext(QUEST_COMPLETING, player, configuredQuestId);
	}

	public static boolean isRacePrestigeCompleting(ServerPlayer player, String configuredRaceId) {
		return matchesContext(RACE_PRESTIGE_COMPLETING, player, configuredRaceId);
	}

	public static boolean isSkillLocking(ServerPlayer player, String configuredSkillId) {
		return matchesContext(SKILL_LOCKING, player, configuredSkillId);
	}

	private static void onPrestige(ServerPlayer player) {
		if (player == null) {
			return;
		}
		UUID uuid = player.getUUID();
		// Removal happens in finally, so an exception from a task's submission cannot leave the
		// player marked as submitting.
		PRESTIGE_SUBMITTING.add(uuid);
		try {
			submitMatching(player, PrestigeTask.class, task -> true);
		} finally {
			PRESTIGE_SUBMITTING.remove(uuid);
		}
	}

	private static <T extends Task> void submitMatching(ServerPlayer player, Class<T> taskClass, Predicate<T> filter) {
		// Nothing happens before the server quest file exists or when the player has no team data.
		if (player == null || ServerQuestFile.INSTANCE == null) {
			return;
		}

		TeamData teamData = TeamData.get(player);
		if (teamData == null) {
			return;
		}

		for (QuestObjectBase object : ServerQuestFile.INSTANCE.getAllObjects()) {
			if (!taskClass.isInstance(object)) {
				continue;
			}
			T task = taskClass.cast(object);
			// Tasks the team has already completed are skipped, so repeated events do not resubmit
			// them.
			if (!filter.test(task) || teamData.isCompleted(task)) {
				continue;
			}
			task.submitTask(teamData, player);
		}
	}

	/**
	 * Saves whatever id was already stored for the player and restores it afterwards, so nested
	 * events keep their outer context. If quest A's completion triggers quest B's,
	 * isQuestCompleting reports B during B's submission, A again once B returns, and nothing after
	 * A finishes.
	 */
	private static void withContext(Map<UUID, ResourceLocation> context, ServerPlayer player, ResourceLocation id, Runnable action) {
		if (player == null) {
			return;
		}
		UUID uuid = player.getUUID();
		ResourceLocation previous = context.put(uuid, id);
		try {
			action.run();
		} finally {
			if (previous == null) {
				context.remove(uuid);
			} else {
				context.put(uuid, previous);
			}
		}
	}

	private static boolean matchesContext(Map<UUID, ResourceLocation> context, ServerPlayer player, String configuredId) {
		if (player == null) {
			return false;
		}
		return matchesConfiguredId(configuredId, context.get(player.getUUID()));
	}

	/**
	 * An id only matches while an event is in progress. A null or blank configured id then matches
	 * any event id. Otherwise the trimmed text is parsed and compared exactly, so " mymod:foo "
	 * matches mymod:foo. Text that tryParse rejects yields null, which never equals the actual id.
	 */
	private static boolean matchesConfiguredId(String configuredId, ResourceLocation actualId) {
		if (actualId == null) {
			return false;
		}
		if (configuredId == null || configuredId.isBlank()) {
			return true;
		}
		ResourceLocation parsed = ResourceLocation.tryParse(configuredId.trim());
		return actualId.equals(parsed);
	}
}
