package org.dorlanor.stextras.utils;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.EntityType;

import org.dorlanor.stextras.Stextras;
import org.dorlanor.stextras.config.STPrestigeConfig;
import org.dorlanor.stextras.event.STPlayerEvents;
import org.dorlanor.stextras.quest.assignment.PlayerQuestAssignmentService;
import org.dorlanor.stextras.quest.assignment.RequiredQuestSelector;

/**
 * Prestige rules: what the next prestige costs, how boss kills count, and the quest changes a
 * prestige brings.
 */
public final class PrestigeUtils {

    public static final STPrestigeConfig CONFIG_PRESTIGE = ConfigRegistry.getConfig(STPrestigeConfig.class);

    /** Reincarnation essence the first prestige costs; each later one costs this much more. */
    private static final int ESSENCE_COST_PER_PRESTIGE = 1000;

    private PrestigeUtils() {
    }

    /**
     * Essence needed for the next prestige: {@code 1000 * (resetCounter + 1)}, so 1000 before the
     * first reset, 2000 after it, and so on.
     */
    public static int getReincarnationEssenceCost(int resetCounter) {
        long cost = (long) ESSENCE_COST_PER_PRESTIGE * (Math.max(0, resetCounter) + 1L);
        return (int) Math.min(Integer.MAX_VALUE, cost);
    }

    /**
     * Boss kills needed for the next prestige: one more per reset ({@code resetCounter + 1}). When
     * each boss only counts once, it is capped at the number of configured bosses that exist, and
     * with no such boss nothing is required.
     */
    public static int requiredBossKills(int resetCounter) {
        int bosses = validBosses().size();
        if (bosses == 0) return 0;
        long required = Math.max(0, resetCounter) + 1L;
        if (!CONFIG_PRESTIGE.allowRepeatedPrestigeBossKills) required = Math.min(required, bosses);
        return (int) Math.min(Integer.MAX_VALUE, required);
    }

    /**
     * Kills of the configured bosses from the player's kill statistics: every kill when repeated
     * kills are allowed, else one per boss killed at least once.
     */
    public static int getBossKillCount(ServerPlayer player) {
        boolean repeated = CONFIG_PRESTIGE.allowRepeatedPrestigeBossKills;
        long total = 0;
        for (EntityType<?> type : validBosses()) {
            int kills = player.getStats().getValue(Stats.ENTITY_KILLED.get(type));
            total += repeated ? Math.max(0, kills) : (kills > 0 ? 1 : 0);
        }
        return (int) Math.min(Integer.MAX_VALUE, total);
    }

    /**
     * Runs after a race is chosen in the reincarnation menu. Once the player has reset at least
     * once, this is a prestige: the REQUIRED quests are replaced by a set for the new reset count,
     * daily and/or weekly quests reroll as {@code prestigeQuestRerollMode} says (BOTH, DAILY,
     * WEEKLY, NONE), and the prestige event fires. The first race choice (no reset yet) changes
     * nothing here.
     */
    public static void applyPrestigeQuests(ServerPlayer player) {
        int resetCounter = TensuraStorages.getPlayerDataFrom(player).getResetCounter();
        if (resetCounter <= 0) return;

        RequiredQuestSelector.applyRequiredOnCharacterReset(player, resetCounter);

        String mode = CONFIG_PRESTIGE.prestigeQuestRerollMode == null
                ? "NONE" : CONFIG_PRESTIGE.prestigeQuestRerollMode.trim().toUpperCase(Locale.ROOT);
        boolean daily = mode.equals("BOTH") || mode.equals("DAILY");
        boolean weekly = mode.equals("BOTH") || mode.equals("WEEKLY");
        if (!daily && !weekly && !mode.equals("NONE")) {
            Stextras.LOGGER.warn("Unknown prestigeQuestRerollMode '{}', no quests rerolled", CONFIG_PRESTIGE.prestigeQuestRerollMode);
        }
        PlayerQuestAssignmentService.rerollPlayerQuests(player.server, player, daily, weekly);

        STPlayerEvents.firePrestige(player);
    }

    /**
     * Entity types of the configured bosses, each once; ids that are malformed or not registered
     * are left out.
     */
    private static List<EntityType<?>> validBosses() {
        Set<EntityType<?>> types = new LinkedHashSet<>();
        for (String raw : CONFIG_PRESTIGE.validBosses) {
            ResourceLocation id = raw == null ? null : ResourceLocation.tryParse(raw.trim());
            if (id != null && BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
                types.add(BuiltInRegistries.ENTITY_TYPE.get(id));
            }
        }
        return new ArrayList<>(types);
    }
}
