package org.dorlanor.stextras.client.screen.prestige;

import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.Races;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.storage.player.ITensuraPlayer;

import java.util.Optional;

import net.minecraft.world.entity.player.Player;

import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.utils.PrestigeUtils;

/**
 * Client-side calculations for the prestige screen: which prestige conditions hold and how much of
 * the progress bar to fill.
 */
public final class STPrestigeProgress {

   // Progress bar geometry
   private static final int BAR_PIXELS = 92; // inner bar width

   // Prevent instantiation
   private STPrestigeProgress() {
   }

   /**
    * fillPixels ranges over 0..BAR_PIXELS and percent over 0..100; both come from the same clamped
    * fraction in toBarState.
    */
   public record BarState(int fillPixels, int percent) {
   }

   /**
    * Compute the five prestige conditions for the given player.
    *
    * @return boolean[5]: [maxEvoReached, awakened, enoughRe, bossDefeated, questComplete]
    */
   public static boolean[] computeConditions(Player player, Races raceData, IExistence existenceData, ITensuraPlayer tensuraPlayerData) {
      // Index order is fixed by the javadoc above, and callers read the slots by position.
      boolean[] conditions = new boolean[5];

      // Condition 0: Maximum race evolution stage reached
      conditions[0] = isMaxEvolution(player, raceData);

      // Condition 1: True Hero or True Demon Lord
      conditions[1] = isAwakened(existenceData);

      // Condition 2: Enough Reincarnation Essence to pay the cost (checked at exact required level)
      conditions[2] = hasEnoughRe(tensuraPlayerData);

      // Condition 3: Required boss defeats reached
      conditions[3] = hasBossDefeated(tensuraPlayerData);

      // Condition 4: No required quests pending
      conditions[4] = isRequiredQuestCompleted();

      return conditions;
   }

   /**
    * Compute progress across base prestige conditions only.
    * This DOES NOT include quest-based race progression.
    */
   public static BarState prestigeProgress(
         Player player,
         Races raceData,
         IExistence existenceData,
         ITensuraPlayer tensuraPlayerData
   ) {
      // Every condition counts as one unit, but RE adds a fractional share, so the bar can rest
      // between steps. With 3 conditions met and half the RE held, 3.5 / 5 = 0.7, giving 70%.
      double progress = baseProgressCompletedUnits(player, raceData, existenceData, tensuraPlayerData) / 5.0;
      return toBarState(progress);
   }

   /**
    * Compute progress across base prestige conditions + race quest completion.
    */
   public static BarState raceProgress(
         Player player,
         Races raceData,
         IExistence existenceData,
         ITensuraPlayer tensuraPlayerData
   ) {
      Optional<ManasRaceInstance> currentRace = raceData.getRace();

      // Completed plus active RACE_PRESTIGE quests make the denominator. Quests not yet handed out
      // are not counted, so the fraction can reach 1.0 before the race is finished.
      int completed = STExtarsStorage.Quests.getClient().completed(QuestCategory.RACE_PRESTIGE).size();
      int active = STExtarsStorage.Quests.getClient().active(QuestCategory.RACE_PRESTIGE).size();
      int total = completed + active;

      // Having completed the race overrides the quest ratio, so the quest unit is full even when
      // no quests remain listed.
      boolean raceCompleted = currentRace.map(data -> STExtarsStorage.Quests.hasCompletedRaceClient(data.getRaceId())).orElse(false);
      double questFraction;
      if (raceCompleted) {
         questFraction = 1.0;
      } else if (total <= 0) {
         questFraction = 0.0;
      } else {
         questFraction = Math.min(1.0, (double) completed / (double) total);
      }

      // The total must match the unit count from baseProgressCompletedUnits plus the one quest
      // unit. Example: 4 base units and 1 of 2 quests gives 4.5 / 6 = 0.75, so 75%.
      double units = 6.0; // 5 base + 1 quest
      double done = baseProgressCompletedUnits(player, raceData, existenceData, tensuraPlayerData) + questFraction;

      double progress = done / units;
      return toBarState(progress);
   }

   /**
    * Formats a duration in seconds.
    * Shows the largest relevant unit: D, h, m, or seconds remainder.
    */
   public static String formatCountdown(long seconds) {
      // Zero and negative values both display as "0s".
      if (seconds <= 0) return "0s";

      // Only the largest nonzero unit is shown, with the rest truncated. For example, 90061 s
      // gives "1D", and 3700 s gives "1h".
      long days = seconds / 86400L;
      if (days > 0) return days + "D";

      long hours = (seconds % 86400L) / 3600L;
      if (hours > 0) return hours + "h";

      long mins = (seconds % 3600L) / 60L;
      if (mins > 0) return mins + "m";

      return seconds % 60L + "s";
   }

   /**
    * Returns a value from 0 to 5. The four boolean conditions add 1 each, and RE adds its clamped
    * fraction.
    */
   private static double baseProgressCompletedUnits(
         Player player,
         Races raceData,
         IExistence existenceData,
         ITensuraPlayer tensuraPlayerData
   ) {
      // RE counts as a partial unit: the held fraction of the exact cost for the current reset level.
      int resetCounter = tensuraPlayerData.getResetCounter();
      int reincarnationEssenceCost = PrestigeUtils.getReincarnationEssenceCost(resetCounter);
      int currentRe = STExtarsStorage.Player.getReincarnationEssence();
      // A cost of zero or less counts as fully paid, which also avoids dividing by zero. The
      // fraction is capped at 1 so holding extra RE cannot push the total over 5.
      double reFraction = (reincarnationEssenceCost <= 0) ? 1.0 : Math.min(1.0, (double) currentRe / (double) reincarnationEssenceCost);

      return (isMaxEvolution(player, raceData) ? 1.0 : 0.0)
            + (isAwakened(existenceData) ? 1.0 : 0.0)
            + reFraction
            + (hasBossDefeated(tensuraPlayerData) ? 1.0 : 0.0)
            + (isRequiredQuestCompleted() ? 1.0 : 0.0);
   }

   private static boolean isMaxEvolution(Player player, Races raceData) {
      Optional<ManasRaceInstance> raceOptional = raceData.getRace();
      // A player with no race is never treated as maxed. This stops an empty race from passing as
      // "no further evolutions".
      if (raceOptional.isEmpty()) return false;
      // Max evolution means no further evolutions are available to this player from the current
      // race.
      return raceOptional.get().getNextEvolutions(player).isEmpty();
   }

   private static boolean isAwakened(IExistence existenceData) {
      return existenceData.isTrueDemonLord() || existenceData.isTrueHero();
   }

   private static boolean hasEnoughRe(ITensuraPlayer tensuraPlayerData) {
      // Exact cost for the current reset level.
      int resetCounter = tensuraPlayerData.getResetCounter();
      int reincarnationEssenceCost = PrestigeUtils.getReincarnationEssenceCost(resetCounter);
      // The cost is taken from the same reset counter that baseProgressCompletedUnits uses, so the
      // condition flag and the RE bar fill agree.
      return STExtarsStorage.Player.getReincarnationEssence() >= reincarnationEssenceCost;
   }

   private static boolean hasBossDefeated(ITensuraPlayer tensuraPlayerData) {
      int defeatedBosses = STExtarsStorage.Client.bossKills();
      int requiredBosses = PrestigeUtils.requiredBossKills(tensuraPlayerData.getResetCounter());
      return defeatedBosses >= requiredBosses;
   }

   private static boolean isRequiredQuestCompleted() {
      // Only REQUIRED quests that are still active block this. Having no REQUIRED quests at all
      // counts as complete.
      return STExtarsStorage.Quests.getClient().active(QuestCategory.REQUIRED).isEmpty();
   }

   private static BarState toBarState(double progress) {
      // Clamping keeps the fill inside the bar if a caller passes a progress value outside 0..1.
      double clamped = Math.max(0.0, Math.min(1.0, progress));
      int percent = (int) Math.round(clamped * 100.0);
      int fillPixels = (int) Math.round(clamped * BAR_PIXELS);
      return new BarState(fillPixels, percent);
   }
}
