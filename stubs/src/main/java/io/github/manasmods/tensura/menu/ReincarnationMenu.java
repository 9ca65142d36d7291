/* Stand-in for Tensura's ReincarnationMenu (host, not the real mod): after a character reset the player picks a
   race (button i: the i-th starting race, one past the end: a random race); the race is set, EP re-rolled, unique
   skills rolled (one per config plus one per RESET_COUNTER_BONUS_UNIQUE resets) and the starting skills learned. */
package io.github.manasmods.tensura.menu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import dev.architectury.registry.menu.MenuRegistry;
import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.config.ReincarnationConfig;
import io.github.manasmods.tensura.registry.menu.TensuraMenuTypes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.storage.player.ITensuraPlayer;
import io.github.manasmods.tensura.world.TensuraGameRules;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class ReincarnationMenu extends TensuraMenu {
    public static final Component TITLE = Component.translatable("tensura.container.reincarnation");

    public ReincarnationMenu(int containerId, Inventory inventory) {
        super(TensuraMenuTypes.REINCARNATION.get(), containerId, inventory);
    }

    @Override
    protected int containerSlots() {
        return 0;
    }

    /** Button i picks the i-th starting race, button (number of starting races) a random race. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        List<ManasRace> starting = races(config().Races.startingRaces);
        ManasRace race = null;
        if (id >= 0 && id < starting.size()) {
            race = starting.get(id);
        } else if (id == starting.size()) {
            List<ManasRace> random = races(config().Races.randomRaces);
            if (!random.isEmpty()) race = random.get(ThreadLocalRandom.current().nextInt(random.size()));
        }
        if (race == null) return false;
        setRace(player, race, true, true);
        return true;
    }

    public static List<ManasRace> races(List<String> ids) {
        List<ManasRace> races = new ArrayList<>();
        for (String raw : ids == null ? List.<String>of() : ids) {
            ResourceLocation id = ResourceLocation.tryParse(raw.trim());
            ManasRace race = id == null ? null : RaceAPI.getRaceRegistry().get(id);
            if (race != null) races.add(race);
        }
        return races;
    }

    static ReincarnationConfig config() {
        ReincarnationConfig config = ConfigRegistry.getConfig(ReincarnationConfig.class);
        return config == null ? new ReincarnationConfig() : config;
    }

    /**
     * Character reset, the player's action and so a server task: forgets all skills and EP, counts the reset and
     * opens this menu. The race stays until one is picked.
     */
    public static void resetCharacter(ServerPlayer player) {
        player.getServer().runAsTask(() -> {
            SkillStorage storage = SkillAPI.getSkillsFrom(player);
            for (ManasSkillInstance instance : new ArrayList<>(storage.getLearnedSkills())) storage.forgetSkill(instance.getSkillId());
            IExistence existence = TensuraStorages.getExistenceFrom(player);
            existence.setBaseMagicule(0);
            existence.setBaseAura(0);
            existence.setMagicule(0);
            existence.setAura(0);
            ITensuraPlayer data = TensuraStorages.getPlayerDataFrom(player);
            data.setResetCounter(data.getResetCounter() + 1);
            MenuRegistry.openExtendedMenu(player, new SimpleMenuProvider((id, inventory, p) -> new ReincarnationMenu(id, inventory), TITLE), buf -> {
            });
        });
    }

    /** Sets the chosen race (re-rolling EP when resetEP), then rolls unique skills and grants starting skills. */
    public static void setRace(Player player, ManasRace race, boolean resetEP, boolean grantUnique) {
        if (resetEP) {
            IExistence existence = TensuraStorages.getExistenceFrom(player);
            existence.setBaseMagicule(0);
            existence.setBaseAura(0);
        }
        if (!RaceAPI.getRaceFrom(player).setRace(race, false)) return;
        if (grantUnique) randomUniqueSkill(player, resetEP);
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        for (String raw : config().Skills.startingSkills) {
            ResourceLocation id = ResourceLocation.tryParse(raw.trim());
            ManasSkill skill = id == null ? null : SkillAPI.getSkillRegistry().get(id);
            if (skill != null && storage.getSkill(id).isEmpty()) storage.learnSkill(skill);
        }
    }

    /** Unique skills the player could roll: every registered unique skill not learned yet. */
    private static List<ManasSkill> uniqueCandidates(SkillStorage storage) {
        List<ManasSkill> candidates = new ArrayList<>();
        for (ManasSkill skill : SkillAPI.getSkillRegistry()) {
            if (skill instanceof Skill s && s.getType() == Skill.SkillType.UNIQUE && storage.getSkill(skill).isEmpty()) candidates.add(skill);
        }
        return candidates;
    }

    /**
     * Rolls unique skills from the candidates: the config count plus one per RESET_COUNTER_BONUS_UNIQUE resets.
     * With coverEP the rolled skills cost no magicule.
     */
    public static void randomUniqueSkill(Player player, boolean coverEP) {
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        List<ManasSkill> collection = uniqueCandidates(storage);
        List<ManasSkill> secondCollection = new ArrayList<>(collection);
        int resetCounter = TensuraStorages.getPlayerDataFrom(player).getResetCounter();
        int base = config().Skills.uniqueSkills;
        int skills = base;
        MinecraftServer server = player.getServer();
        int every = server == null ? 0 : server.getGameRules().getInt(TensuraGameRules.RESET_COUNTER_BONUS_UNIQUE);
        if (every > 0) skills += resetCounter / every;
        Collections.shuffle(secondCollection);
        while (skills > 0 && !secondCollection.isEmpty()) {
            ManasSkill skill = secondCollection.remove(0);
            collection.remove(skill);
            ManasSkillInstance instance = skill.createDefaultInstance();
            if (coverEP) instance.getOrCreateTag().putBoolean("NoMagiculeCost", true);
            if (storage.learnSkill(instance, null)) skills--;
        }
    }
}
