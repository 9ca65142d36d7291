/*
 * Checks the mod's FTB Quests task and reward types against quest files built in memory from
 * relaxed JSON strings, with tasks met through the mod's commands, through logging in and through
 * the reincarnation menu. questPack writes three kill quests into a world data pack once for the
 * class and reloads, which gives DAILY a quest to refer to. emptyQuestFile builds an empty
 * ServerQuestFile after each test so that one test's quests are not checked in the next. load
 * builds and fills a fresh quest file for each test, and completed reads back which quest titles
 * the player's team has finished through ServerQuestFile.INSTANCE.
 */
package org.dorlanor.stextras;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import dev.ftb.mods.ftbquests.FTBQuests;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.reward.RewardTypes;
import dev.ftb.mods.ftbquests.quest.task.TaskTypes;
import host.GameStart;
import io.github.manasmods.tensura.menu.ReincarnationMenu;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.quest.registry.QuestRegistry;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The FTB Quests tasks and rewards, run by the host's quest file from events in play. */
class FTBQuestsTest {
    /**
     * The quest the stextras_quest_complete task waits for; it refers to the
     * daily/novice/kill_zombie file written by questPack.
     */
    private static final String DAILY = "ftbtest:daily_novice_kill_zombie";
    /**
     * The task type suffixes, which are also the quest titles in SIX, so completed() results
     * compare directly with this list.
     */
    private static final List<String> TASKS = List.of("prestige", "reach_prestige_level", "reach_soul_grade",
            "race_prestige", "lock_skill", "stextras_quest_complete");
    /** One quest per task type, titled by it. */
    private static final String SIX = "{title:'prestige',tasks:[{type:'stextras:prestige'}]},"
            + "{title:'reach_prestige_level',tasks:[{type:'stextras:reach_prestige_level',prestige_level:1}]},"
            + "{title:'reach_soul_grade',tasks:[{type:'stextras:reach_soul_grade',soul_grade_level:1}]},"
            + "{title:'race_prestige',tasks:[{type:'stextras:race_prestige',race_id:'tensura:human'}]},"
            + "{title:'lock_skill',tasks:[{type:'stextras:lock_skill',skill_id:'stextras:keen_nose'}]},"
            + "{title:'stextras_quest_complete',tasks:[{type:'stextras:stextras_quest_complete',quest_id:'" + DAILY + "'}]}";

    @BeforeAll
    static void questPack() throws Exception {
        GameStart game = TestGame.boot();
        // The path is relative to the working directory and lies under the world's datapacks
        // folder.
        Path pack = Path.of("world/datapacks/ftbtest/data/ftbtest/st_quests");
        for (String file : List.of("daily/novice/kill_zombie", "required/0/novice/kill_pig", "required/0/novice/kill_cow")) {
            Files.createDirectories(pack.resolve(file).getParent());
            // The mob is the text after the last underscore, so "required/0/novice/kill_pig" gives
            // "pig" and the entity type minecraft:pig.
            String mob = file.substring(file.lastIndexOf('_') + 1);
            Files.writeString(pack.resolve(file + ".json"), "{\"name\":\"Kill " + mob + "\",\"creator\":\"kill\",\"type\":\"minecraft:" + mob + "\",\"amount\":1}");
        }
        // The new quest files are only picked up after a reload.
        game.type("/reload");
    }

    @AfterEach
    void emptyQuestFile() throws Exception {
        // Runs after every test and replaces the quest file with an empty one built for the same
        // server.
        new ServerQuestFile(TestGame.boot().server);
    }

    @Test
    void eachTaskTypeCompletesWhenItsEventHappensInPlay() throws Exception {
        GameStart game = TestGame.boot();
        // A display name equal to its bare translation key would mean no translation was found, so
        // each task type must have one.
        for (String id : TASKS) {
            assertNotEquals("ftbquests.task.stextras." + id, TaskTypes.TYPES.get(rl("stextras:" + id)).getDisplayName().getString());
        }
        for (String id : List.of("reincarnation_essence", "soul_grade_points", "required_quest_reroll")) {
            assertNotEquals("ftbquests.reward.stextras." + id, RewardTypes.TYPES.get(rl("stextras:" + id)).getDisplayName().getString());
        }
        ServerPlayer alex = join(game, "Alex");
        load(game, SIX);
        // A new player has nothing completed before any event.
        assertEquals(Set.of(), completed(alex));
        // Setting the grade to exactly the first threshold completes reach_soul_grade, whose task
        // asks for soul grade level 1.
        game.type("/stextras player soulgrade set " + threshold() + " Alex");
        assertEquals(Set.of("reach_soul_grade"), completed(alex));
        // Each of these three commands meets exactly one more task: locking Keen Nose, completing
        // DAILY and marking the human race prestige as complete.
        game.type("/stextras player locked-skills lock stextras:keen_nose Alex");
        game.type("/stextras quests manage complete player Alex " + DAILY);
        game.type("/stextras race prestige mark-complete tensura:human Alex");
        assertEquals(Set.of("reach_soul_grade", "lock_skill", "stextras_quest_complete", "race_prestige"), completed(alex));
        // After resetCharacter, button 0 of the player's open menu is clicked, and that
        // reincarnation completes the two remaining prestige tasks.
        ReincarnationMenu.resetCharacter(alex);
        assertTrue(alex.containerMenu.clickMenuButton(alex, 0));
        assertEquals(Set.copyOf(TASKS), completed(alex));
        game.server.getPlayerList().remove(alex);
    }

    @Test
    void rewardsAddTheirAmountAndRerollRequiredQuests() throws Exception {
        GameStart game = TestGame.boot();
        // The shared dev player is used, so its essence, grade and required quests are saved here
        // and put back at the end.
        ServerPlayer dev = game.player;
        int essence = STExtarsStorage.Player.getReincarnationEssence(dev);
        int grade = STExtarsStorage.Player.getSoulGrade(dev);
        STExtrasQuestStorage store = STExtarsStorage.Quests.get(dev);
        // The required quests are copied before the category is cleared, so the reroll reward
        // starts from an empty category and the originals can be restored.
        Set<ResourceLocation> required = Set.copyOf(store.active(QuestCategory.REQUIRED));
        store.clearCategory(QuestCategory.REQUIRED);
        // auto_claim makes the three rewards claim themselves when the quest completes, without
        // any click in the quest screen.
        load(game, "{title:'Rewarded',tasks:[{type:'stextras:stextras_quest_complete',quest_id:'" + DAILY + "'}],rewards:["
                + "{type:'stextras:reincarnation_essence',amount:7,auto_claim:true},{type:'stextras:soul_grade_points',amount:3,auto_claim:true},"
                + "{type:'stextras:required_quest_reroll',auto_claim:true}]}");
        List<String> shown = game.client.player.clientMessages;
        // Only client messages that arrive after this index are checked, so earlier chat cannot
        // satisfy the assertion.
        int from = shown.size();

        assertTrue(game.type("/stextras quests manage complete " + DAILY).contains("Quest completed: Rewarded"));
        // One server tick passes before the reward effects are read.
        game.tick();
        assertEquals(essence + 7, STExtarsStorage.Player.getReincarnationEssence(dev));
        assertEquals(grade + 3, STExtarsStorage.Player.getSoulGrade(dev));
        Set<ResourceLocation> rerolled = store.active(QuestCategory.REQUIRED);
        assertFalse(rerolled.isEmpty());
        // The reroll fills the category only with quests that the registry files under REQUIRED.
        assertTrue(rerolled.stream().allMatch(id -> QuestRegistry.INSTANCE.byId(id).category == QuestCategory.REQUIRED));
        assertTrue(shown.subList(from, shown.size()).containsAll(List.of("Reincarnation Essence: 7", "Soul Grade Points: 3", "Required Quest Reroll")));

        STExtarsStorage.Player.setReincarnationEssence(dev, essence);
        STExtarsStorage.Player.setSoulGrade(dev, grade);
        // The rerolled quests are dropped and the saved set is added back.
        store.clearCategory(QuestCategory.REQUIRED);
        required.forEach(store::addActive);
    }

    /** The login check completes what is already met (never a prestige); team_aware counts only online teammates. */
    @Test
    void loginCheckAndTeamAwareness() throws Exception {
        GameStart game = TestGame.boot();
        ServerPlayer dev = game.player;
        int grade = STExtarsStorage.Player.getSoulGrade(dev);
        // The threshold must be above 1 so that the grade of 1 set for dev further down does not
        // meet level 1 alone; any completion for dev must then come from Sam.
        assertTrue(threshold() > 1);
        ServerPlayer sam = join(game, "Sam");
        // Sam meets all four non-prestige tasks and then leaves; the quest file is only loaded
        // afterwards, so these tasks can complete only through the check that runs when Sam logs
        // in.
        game.type("/stextras player soulgrade set " + threshold() + " Sam");
        game.type("/stextras player locked-skills lock stextras:keen_nose Sam");
        game.type("/stextras quests manage complete player Sam " + DAILY);
        game.type("/stextras race prestige mark-complete tensura:human Sam");
        game.server.getPlayerList().remove(sam);
        // The extra "solo" quest has a reach_soul_grade task with team_aware false.
        ServerQuestFile file = load(game, SIX + ",{title:'solo',tasks:[{type:'stextras:reach_soul_grade',team_aware:false}]}");

        sam = join(game, "Sam");
        // Both prestige tasks stay open after login, while solo completes because Sam's own grade
        // meets it.
        assertEquals(Set.of("reach_soul_grade", "lock_skill", "stextras_quest_complete", "race_prestige", "solo"), completed(sam));

        UUID team = UUID.randomUUID();
        // Dev and Sam share a new team while Sam is online; setting dev's grade to 0 and then 1
        // fires the check, and Sam's grade completes dev's team-aware reach_soul_grade, while solo
        // stays open because dev's own grade of 1 is below the threshold.
        file.setTeam(dev.getUUID(), team);
        file.setTeam(sam.getUUID(), team);
        game.type("/stextras player soulgrade set 0");
        game.type("/stextras player soulgrade set 1");
        assertEquals(Set.of("reach_soul_grade"), completed(dev));

        // With Sam offline and both moved to another new team, the same two grade changes complete
        // nothing for dev.
        game.server.getPlayerList().remove(sam);
        team = UUID.randomUUID();
        file.setTeam(dev.getUUID(), team);
        file.setTeam(sam.getUUID(), team);
        game.type("/stextras player soulgrade set 0");
        game.type("/stextras player soulgrade set 1");
        assertEquals(Set.of(), completed(dev));
        STExtarsStorage.Player.setSoulGrade(dev, grade);
    }

    /**
     * The quest list is wrapped in {quests:[...]}; the strings use unquoted keys and single
     * quotes, which JsonParser.parseString accepts because it parses leniently, and
     * FTBQuests.toTag turns the result into the CompoundTag that load takes.
     */
    private static ServerQuestFile load(GameStart game, String quests) {
        ServerQuestFile file = new ServerQuestFile(game.server);
        file.load((CompoundTag) FTBQuests.toTag(JsonParser.parseString("{quests:[" + quests + "]}")), game.server.registryAccess());
        return file;
    }

    private static Set<String> completed(ServerPlayer player) {
        TeamData data = TeamData.get(player);
        // Each quest of the current file is kept if the player's TeamData has it completed, and it
        // is then reduced to its title text.
        return ServerQuestFile.INSTANCE.getQuests().stream().filter(data::isCompleted)
                .map(quest -> quest.getTitle().getString()).collect(Collectors.toSet());
    }

    private static ServerPlayer join(GameStart game, String name) {
        // nameUUIDFromBytes gives each name the same UUID every time, so Sam rejoining is the same
        // player to team and storage lookups.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name);
        ServerPlayer player = new ServerPlayer(game.server, game.server.overworld(), profile);
        game.server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    private static int threshold() {
        // The first entry of the threshold list is the grade these tests use as soul grade level
        // 1.
        return STExtarsStorage.Player.getSoulGradeLevelThresholds().get(0);
    }

    private static ResourceLocation rl(String id) {
        return ResourceLocation.parse(id);
    }
}
