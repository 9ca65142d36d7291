/* Stand-in for Tensura's RaceHelper (host, not the real mod): evolving an entity's race when the target is one of
   its next (or awakening) evolutions and the target's weighted requirements are met. */
package io.github.manasmods.tensura.race;

import java.util.Map;
import java.util.Optional;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.race.api.Races;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;
import io.github.manasmods.tensura.race.template.TensuraRace;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class RaceHelper {
    private RaceHelper() {
    }

    /** Weighted progress (0..100) towards evolving into the race; 100 when it has no requirements. */
    public static double getEvolutionProgress(LivingEntity entity, ManasRace race) {
        if (!(race instanceof TensuraRace tensuraRace)) return 100;
        Optional<ManasRaceInstance> current = RaceAPI.getRaceFrom(entity).getRace();
        if (current.isEmpty()) return 0;
        Map<EvolutionRequirement, Float> requirements = tensuraRace.getEvolutionRequirements(current.get(), entity);
        if (requirements.isEmpty()) return 100;
        double progress = 0;
        for (Map.Entry<EvolutionRequirement, Float> entry : requirements.entrySet()) {
            progress += entry.getKey().getProgress(entity) * entry.getValue();
        }
        return Math.min(100, progress);
    }

    /**
     * Evolves the entity into the race. Unless skipNextEvoCheck, the race must be a next or awakening evolution
     * of the current race and its requirements must be met. With triggerRewards the entity is told and its
     * energy refilled. True only when the race was changed.
     */
    public static boolean evolveRace(LivingEntity entity, ManasRace race, boolean triggerRewards, boolean skipNextEvoCheck) {
        Races races = RaceAPI.getRaceFrom(entity);
        Optional<ManasRaceInstance> current = races.getRace();
        if (race == null || current.isEmpty() || current.get().getRace() == race) return false;
        if (!skipNextEvoCheck) {
            ManasRaceInstance instance = current.get();
            boolean next = instance.getNextEvolutions(entity).contains(race)
                    || instance.getRace() instanceof TensuraRace tensuraRace && tensuraRace.getAwakeningEvolution(instance, entity) == race;
            if (!next || getEvolutionProgress(entity, race) < 100 - 1.0E-6) return false;
        }
        if (!races.setRace(race, true)) return false;
        if (triggerRewards) {
            EnergyHelper.fillEnergy(entity);
            if (entity instanceof Player player) player.sendSystemMessage(Component.translatable("tensura.race.evolved", race.getName()));
        }
        return true;
    }
}
