package org.dorlanor.stextras.utils;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.EntityType;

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

    /** Essence needed for the next prestige: 1000 before the first reset, 2000 after it, and so on. */
    public static int getReincarnationEssenceCost(int resetCounter) {
        return ESSENCE_COST_PER_PRESTIGE * (resetCounter + 1);
    }

    /**
     * Boss kills needed for the next prestige: one more per reset. When each boss only counts once,
     * no more than the configured bosses that exist; with none, nothing is required.
     */
    public static int requiredBossKills(int resetCounter) {
        int bosses = validBosses().size();
        if (bosses == 0) return 0;
        int required = resetCounter + 1;
        return CONFIG_PRESTIGE.allowRepeatedPrestigeBossKills ? required : Math.min(required, bosses);
    }

    /**
     * Kills of the configured bosses from the player's kill statistics: every kill when repeated
     * kills are allowed, else one per boss killed at least once.
     */
    public static int getBossKillCount(ServerPlayer player) {
        int total = 0;
        for (EntityType<?> type : validBosses()) {
            int kills = player.getStats().getValue(Stats.ENTITY_KILLED.get(type));
            total += CONFIG_PRESTIGE.allowRepeatedPrestigeBossKills ? kills : Math.min(kills, 1);
        }
        return total;
    }

    /**
     * Runs after a race is chosen in the reincarnation menu. Once the player has reset at least
     * once this is a prestige: the REQUIRED quests are replaced by a set for the new reset count,
     * daily and/or weekly quests reroll as {@code prestigeQuestRerollMode} says (BOTH, DAILY,
     * WEEKLY, NONE), and the prestige event fires.
     */
    public static void applyPrestigeQuests(ServerPlayer player) {
        int resetCounter = TensuraStorages.getPlayerDataFrom(player).getResetCounter();
        if (resetCounter <= 0) return;

        RequiredQuestSelector.applyRequiredOnCharacterReset(player, resetCounter);
        String mode = CONFIG_PRESTIGE.prestigeQuestRerollMode;
        boolean both = "BOTH".equalsIgnoreCase(mode);
        PlayerQuestAssignmentService.rerollPlayerQuests(player.server, player,
                both || "DAILY".equalsIgnoreCase(mode), both || "WEEKLY".equalsIgnoreCase(mode));
        STPlayerEvents.firePrestige(player);
    }

    /** Entity types of the configured bosses, each once; ids not registered are left out. */
    private static Set<EntityType<?>> validBosses() {
        Set<EntityType<?>> types = new LinkedHashSet<>();
        for (String raw : CONFIG_PRESTIGE.validBosses) {
            ResourceLocation id = ResourceLocation.tryParse(raw);
            if (id != null && BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
                types.add(BuiltInRegistries.ENTITY_TYPE.get(id));
            }
        }
        return types;
    }
}
