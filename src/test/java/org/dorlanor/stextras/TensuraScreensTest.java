/*
 * Checks what Tensura's main screen shows for this mod: the stats panel, its tooltips, and the
 * prestige screen behind a tab. Setup saves the shared player's race, learned skills, essence and
 * soul grade in fields, then makes the player a Kobold with 40 essence and 25 soul grade points;
 * teardown closes the screen and restores those values, then ticks. Screens are rendered with the
 * mouse at offsets from the corner returned by SkillLockScreenTest.gui, so each position picks
 * which tooltip appears.
 */
package org.dorlanor.stextras;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import host.GameStart;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.race.impl.RaceStorage;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.client.screen.MainScreen;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import org.dorlanor.stextras.client.screen.STPrestigeScreens;
import org.dorlanor.stextras.registary.race.STExtrasRaces;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The stats panel and requirements tooltip on Tensura's main screen, and the prestige screen behind its tab. */
class TensuraScreensTest {
    /**
     * A data pack inside the world folder; files under it load in the namespace screens, so
     * daily/novice/wolves.json becomes screens:daily_novice_wolves.
     */
    private static final Path PACK = Path.of("world/datapacks/screens/data/screens/st_quests");
    private GameStart game;
    private Minecraft mc;
    /**
     * Empty when the player had no race; restore then loads an empty compound in its place.
     */
    private Optional<ManasRaceInstance> race;
    private Set<ResourceLocation> skills;
    private int essence;
    private int soulGrade;

    @BeforeEach
    void kobold() throws Exception {
        game = TestGame.boot();
        mc = game.client;
        ServerPlayer player = game.player;
        race = RaceAPI.getRaceFrom(player).getRace();
        skills = learned(player);
        essence = STExtarsStorage.Player.getReincarnationEssence(player);
        soulGrade = STExtarsStorage.Player.getSoulGrade(player);
        RaceAPI.getRaceFrom(player).setRace(STExtrasRaces.KOBOLD.get(), false);
        // Essence and soul grade are set through the mod's commands; the expected texts below rely
        // on these two values.
        game.type("/stextras player essence set 40");
        game.type("/stextras player soulgrade set 25");
    }

    @AfterEach
    void restore() throws Exception {
        mc.setScreen(null);
        game.type("/stextras player essence set " + essence);
        game.type("/stextras player soulgrade set " + soulGrade);
        CompoundTag tag = new CompoundTag();
        // The saved race goes back through its NBT stored under RaceStorage.KEY, or an empty
        // compound if there was none.
        tag.put(RaceStorage.KEY, race.map(ManasRaceInstance::toNBT).orElseGet(CompoundTag::new));
        RaceStorage.load(game.player, tag);
        // Forgets each skill id missing from the set saved in setup; skills the player already had
        // stay.
        learned(game.player).stream().filter(id -> !skills.contains(id)).forEach(SkillAPI.getSkillsFrom(game.player)::forgetSkill);
        game.tick();
    }

    @Test
    void statsPanelAndRequirementsTooltipShowThePlayersState() {
        IExistence existence = TensuraStorages.getExistenceFrom(game.player);
        double baseMagicule = existence.getBaseMagicule();
        // Setting base magicule to 1500 minus base aura makes the EP tooltip read 1500, so the
        // shown EP is their sum: with an aura of 300, magicule becomes 1200. markDirty and the
        // tick bring the change to the client before rendering.
        existence.setBaseMagicule(1500 - existence.getBaseAura());
        existence.markDirty();
        game.tick();
        try {
            mc.setScreen(new MainScreen());
            int[] gui = SkillLockScreenTest.gui(mc);
            // The mouse at (15, 145) from the corner hovers the EP value, while the frame's texts
            // carry the race, soul grade and essence lines.
            GuiGraphics frame = mc.renderFrame(gui[0] + 15, gui[1] + 145);
            assertTrue(frame.texts.containsAll(List.of("Kobold", "Soul Grade: Low", "Essence: 40")), frame.texts.toString());
            assertEquals(List.of("EP: 1500"), frame.tooltips);
            // The mouse at (97, 53) hovers the soul grade and shows its raw points.
            assertEquals(List.of("Soul grade points: 25"), mc.renderFrame(gui[0] + 97, gui[1] + 53).tooltips);
            String requirements = mc.renderFrame(gui[0] + 15, gui[1] + 131).tooltips.get(0);
            // Essence at 40 of 1,000 is marked ✘, while a condition needing 0 of 0 counts as met.
            assertTrue(requirements.contains("40 / 1,000 ✘") && requirements.contains("0/0 ✔"), requirements);
            game.type("/stextras player essence set 1000");
            requirements = mc.renderFrame(gui[0] + 15, gui[1] + 131).tooltips.get(0);
            // At 1,000 essence that line turns ✔, yet the tooltip still lacks Ready because other
            // conditions are open.
            assertTrue(requirements.contains("1,000 / 1,000 ✔") && !requirements.contains("Ready"), requirements);
        } finally {
            // Base magicule is restored even when an assertion above fails.
            existence.setBaseMagicule(baseMagicule);
            existence.markDirty();
        }
    }

    @Test
    void prestigeTabOpensThePrestigeScreenWithTheQuestsAndRaces() throws Exception {
        Files.createDirectories(PACK.resolve("daily/novice"));
        Files.createDirectories(PACK.resolve("race_prestige"));
        // Two novice daily quests, kill 3 wolves and kill 2 cows, plus race packs for kobold (kill
        // 2 wolves) and wispfolk (kill 2 cows).
        Files.writeString(PACK.resolve("daily/novice/wolves.json"), quest("Wolf Hunter", "wolf", 3));
        Files.writeString(PACK.resolve("daily/novice/cows.json"), quest("Cow Herder", "cow", 2));
        Files.writeString(PACK.resolve("race_prestige/kobold.json"), racePack("kobold", "wolf"));
        Files.writeString(PACK.resolve("race_prestige/wispfolk.json"), racePack("wispfolk", "cow"));
        // The reload loads the pack so the quest ids below exist.
        game.type("/reload");
        try {
            game.type("/stextras quests manage add screens:daily_novice_wolves");
            game.type("/stextras quests manage add screens:daily_novice_cows");
            // Completing the cow quest and marking wispfolk complete give the ✓ marks checked on
            // the screens.
            game.type("/stextras quests manage complete screens:daily_novice_cows");
            game.type("/stextras race prestige mark-complete stextras:wispfolk");
            // One wolf is added to the level and killed by the player, so the wolf quest shows
            // 1/3.
            LivingEntity wolf = EntityType.WOLF.create(game.player.level());
            game.player.level().addFreshEntity(wolf);
            wolf.hurt(game.player.level().damageSources().playerAttack(game.player), 100.0F);
            game.tick();

            mc.setScreen(new MainScreen());
            int[] gui = SkillLockScreenTest.gui(mc);
            // The prestige tab sits 16 pixels above the panel's top edge.
            mc.click(gui[0] + 229, gui[1] - 16);
            assertInstanceOf(STPrestigeScreens.class, mc.screen);
            GuiGraphics frame = mc.renderFrame(gui[0] + 10, gui[1] + 133);
            assertTrue(frame.texts.containsAll(List.of("Cow Herder", "✓", "[1/3]", "Essence 40/1000", "Bosses 0/0")),
                    frame.texts.toString());
            assertTrue(frame.tooltips.get(0).startsWith("Wolf Hunter\nKill 3 Wolfs.") && frame.tooltips.get(0).contains("Progress: 1/3"));
            // Two of the five conditions hold (boss kills, required quests), plus 40/1000 of the essence one.
            assertEquals(List.of("Progress: 41%"), mc.renderFrame(gui[0] + 130, gui[1] + 143).tooltips);

            mc.click(gui[0] + 10, gui[1] + 106);  // the race category
            frame = mc.renderFrame(gui[0] + 130, gui[1] + 54);
            assertTrue(frame.texts.containsAll(List.of("Kobold", "Wispfolk", "✓")), frame.texts.toString());
            // Kobold is the player's current race and is in progress; Wispfolk was only marked
            // complete.
            assertTrue(frame.tooltips.get(0).startsWith("In progress\nRace: Kobold"), frame.tooltips.get(0));
            assertTrue(mc.renderFrame(gui[0] + 130, gui[1] + 67).tooltips.get(0).startsWith("Completed\nRace: Wispfolk"));
        } finally {
            // Resets both quests, unmarks wispfolk, deletes the pack and reloads, so later tests
            // see neither the pack nor its progress.
            STExtarsStorage.quests(game.player).resetQuest(ResourceLocation.parse("screens:daily_novice_wolves"));
            STExtarsStorage.quests(game.player).resetQuest(ResourceLocation.parse("screens:daily_novice_cows"));
            game.type("/stextras race prestige unmark-complete stextras:wispfolk");
            TestGame.delete(Path.of("world/datapacks/screens"));
            game.type("/reload");
        }
    }

    /**
     * Collects the ids of the player's learned skills, used to find skills added during a test.
     */
    private static Set<ResourceLocation> learned(ServerPlayer player) {
        return SkillAPI.getSkillsFrom(player).getLearnedSkills().stream().map(ManasSkillInstance::getSkillId).collect(Collectors.toSet());
    }

    /**
     * Builds a kill quest: quest("Cow Herder", "cow", 2) gives {"name": "Cow Herder", "creator":
     * "kill", "type": "minecraft:cow", "amount": 2}. Values go in unescaped, so they must not
     * contain quotes.
     */
    private static String quest(String name, String entity, int amount) {
        return "{\"name\": \"" + name + "\", \"creator\": \"kill\", \"type\": \"minecraft:" + entity + "\", \"amount\": " + amount + "}";
    }

    /**
     * Builds a race prestige pack for stextras:race with one quest to kill two of the given
     * vanilla entity.
     */
    private static String racePack(String race, String entity) {
        return "{\"race_id\": \"stextras:" + race + "\", \"quests\": [{\"creator\": \"kill\", \"type\": \"minecraft:" + entity + "\", \"amount\": 2}]}";
    }
}
