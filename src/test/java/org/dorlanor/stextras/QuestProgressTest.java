/*
 * Boots a host game, writes a datapack of quest JSON files under world/datapacks/play, reloads it,
 * and then drives real game actions and Tensura events to read quest progress back from the
 * player's quest storage. load() records the player's save data, kill stats, the level's entities
 * and one block before any quest is written, and unload() deletes the pack, reloads, and puts all
 * of these back before sending the state to the client. The first test completes every repeatable
 * quest but the pig one, and finishes a race prestige. The other three switch daily quests on with
 * activate(true, ...) and off again at their end. Because load() clears the daily, weekly and
 * required categories, only the dailies a test switches on can take progress.
 */
package org.dorlanor.stextras;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import dev.architectury.networking.NetworkManager;
import host.GameStart;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.race.impl.RaceStorage;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.magic.spiritual.SpiritualMagic.SpiritLevel;
import io.github.manasmods.tensura.event.TensuraEntityEvents;
import io.github.manasmods.tensura.event.TensuraSkillEvents;
import io.github.manasmods.tensura.event.TensuraSpiritEvents;
import io.github.manasmods.tensura.handler.GearHandler;
import io.github.manasmods.tensura.menu.*;
import io.github.manasmods.tensura.network.c2s.RequestSpellbindingPacket;
import io.github.manasmods.tensura.race.RaceHelper;
import io.github.manasmods.tensura.registry.item.TensuraMaterialItems;
import io.github.manasmods.tensura.registry.skill.CommonSkills;
import io.github.manasmods.tensura.registry.skill.ExtraSkills;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;
import io.github.manasmods.tensura.race.template.TensuraRace;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.inventory.*;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import org.dorlanor.stextras.event.STPlayerEvents;
import org.dorlanor.stextras.handler.HandlePrestigeListeners;
import org.dorlanor.stextras.net.STExtrasQuestSync;
import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.registary.race.STExtrasRaces;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;
import org.dorlanor.stextras.utils.TextUtil;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Quests move from the host's game events; then the rules that pick which quests move. */
class QuestProgressTest {
    /**
     * Root of the test datapack; write() puts every file under data/play/st_quests, so each quest
     * id has the "play" namespace, and unload() deletes the whole directory.
     */
    static final Path PACK = Path.of("world/datapacks/play");
    static GameStart game;
    static ServerPlayer player;
    static ServerLevel level;
    static final BlockPos POS = new BlockPos(4, 70, 4);
    /**
     * The only entity types ever passed to kill() as victims, so their kill stats are the only
     * ones recorded and written back.
     */
    static final List<EntityType<?>> KILLED = List.of(EntityType.ZOMBIE, EntityType.PIG);
    // What the class changes, put back after it: the player's saved data, kill stats, entities and the block it uses.
    static final CompoundTag SAVED = new CompoundTag();
    /**
     * Kill counts taken in load(), in the same order as KILLED; unload() pairs them by index.
     */
    static List<Integer> kills;
    /**
     * Snapshot of the level's entities; unload() discards any entity not in it.
     */
    static List<Entity> entities;
    static BlockState block;

    @BeforeAll
    static void load() throws Exception {
        game = TestGame.boot();
        player = game.player;
        level = game.server.overworld();
        // Filled once, before any quest exists, and read back in unload() after the pack is gone.
        player.addAdditionalSaveData(SAVED);
        kills = KILLED.stream().map(t -> player.getStats().getValue(Stats.ENTITY_KILLED.get(t))).toList();
        entities = List.copyOf(level.getAllEntities());
        block = level.getBlockState(POS);
        // Repeatables (name creator type amount) start by themselves; the cooldown keeps a finished one completed.
        for (String q : ("craft craft diamond_pickaxe 1,cook cook iron_ingot 2,trade trade diamond 1,breed breed cow 1,"
                + "consume consume apple 1,enchant enchant sharpness 1,smith smith_minecraft diamond 1,"
                + "tr_smith smith_tensura diamond_pickaxe 1,station mining_station iron_ore 2,woodcut woodcut dirt 4,"
                + "spell spell_binding tensura:sage 1,master master tensura:self_regeneration 0,"
                + "evolve equip_evolve diamond_pickaxe 1,name name cow 1,kill kill zombie 2,pig kill pig 9").split(",")) {
            // Fields are name, creator, type and amount. For example "kill kill zombie 2" becomes
            // repeatable/novice/kill with creator kill, type zombie and amount 2, queried as
            // play:repeatable_novice_kill. Only the kill quest gets the 7 xp reward. The pig quest
            // needs 9 kills, so it never completes within these tests and serves as a running
            // counter.
            String[] f = q.split(" ");
            quest("repeatable/novice/" + f[0], "'creator':'" + f[1] + "','type':'" + f[2] + "','amount':" + f[3]
                    + ",'cooldown':3600" + (f[0].equals("kill") ? ",'rewards':{'xp':7}" : ""));
        }
        // Daily quests for the rules, active only while a rule test adds them.
        quest("daily/novice/monster", "'creator':'kill','type':'monster','amount':5");
        // Type minecraft:any lets any entity through, leaving the Age:0 tag as the only filter.
        quest("daily/novice/tagged", "'creator':'kill','type':'minecraft:any','tags':['Age:0'],'amount':5");
        quest("daily/novice/farm", "'creator':'farm','type':'wheat','amount':5");
        // Unlike farm, this mine quest sets a stage ceiling of 3 for the broken crop.
        quest("daily/novice/young_wheat", "'creator':'mine','type':'wheat','max_stage':3,'amount':5");
        quest("daily/novice/ench_lvl", "'creator':'enchant','enchantment':'smite','min_level':2,'max_level':3,'amount':5");
        quest("daily/novice/dmg", "'creator':'damage','type':'zombie','damage_type':'minecraft:magic','amount':50");
        quest("daily/novice/spirit_dmg", "'creator':'spiritual_damage','type':'zombie','amount':50");
        quest("daily/novice/plunder", "'creator':'plunder','type':'tensura:sage','amount':50");
        quest("daily/novice/spirit", "'creator':'spirit_contract','type':'fire','level':'greater','amount':50");
        quest("daily/novice/resist", "'creator':'master_type','type':'tensura:resistance','amount':50");
        // The amount is set so high that only the jump to 2e9 base magicule in the EP test can
        // reach it.
        quest("daily/novice/ep", "'creator':'ep_reach','amount':1000000000");
        // One kill quest on pigs for each subordinate mode, named sub_none, sub_help and sub_only.
        for (String mode : List.of("none", "help", "only")) {
            quest("daily/novice/sub_" + mode, "'creator':'kill','type':'pig','subordinate':'" + mode + "','amount':5");
        }
        // The race pack holds two quests and a soul_grade of 2; the first test expects the soul
        // grade to rise by exactly that amount.
        write("race_prestige/stextras_kobold_trader", "{'race_id':'stextras:kobold_trader','soul_grade':2,"
                + "'lore_message':{'chat':'trader lore'},'quests':[{'creator':'mine','type':'minecraft:stone','amount':1},"
                + "{'creator':'possess','type':'minecraft:zombie','amount':1}]}");
        // The server loads the files written above only on a reload.
        game.type("/reload");
        // Repeatables are left alone, since they start by themselves; the other categories are
        // emptied so that no quest in them takes progress unless a test activates it.
        for (QuestCategory c : List.of(QuestCategory.DAILY, QuestCategory.WEEKLY, QuestCategory.REQUIRED)) store().clearCategory(c);
    }

    @AfterAll
    static void unload() throws Exception {
        // The pack is deleted before the reload, so the reload drops every test quest.
        TestGame.delete(PACK);
        game.type("/reload");
        player.readAdditionalSaveData(SAVED);
        // Writes each recorded count back, pairing KILLED and kills by index.
        for (int i = 0; i < KILLED.size(); i++) player.getStats().setValue(player, Stats.ENTITY_KILLED.get(KILLED.get(i)), kills.get(i));
        // Collecting into a list first means discard() does not change the level's entity
        // collection while it is being streamed.
        level.getAllEntities().stream().filter(e -> !entities.contains(e)).toList().forEach(Entity::discard);
        // Flag 3 updates neighbours and sends the change to clients.
        level.setBlock(POS, block, 3);
        // The client gets the restored data too: Tensura's storage on the next tick, the quests now.
        TensuraStorages.getExistenceFrom(player).markDirty();
        STExtrasQuestSync.sendTo(player, store().toNet());
        // One tick lets the dirty Tensura storage reach the client.
        game.tick();
    }

    @Test
    void playAdvancesQuestsAndFinishesTheRace() {
        // Acts as the crafting grid: the ResultSlot built from it below consumes from these 3
        // diamonds when the pickaxe is taken.
        SimpleContainer grid = new SimpleContainer(4);
        grid.setItem(0, new ItemStack(Items.DIAMOND, 3));
        // Taking one diamond pickaxe meets the craft quest's amount of 1.
        take(new ResultSlot(player, grid, container(new ItemStack(Items.DIAMOND_PICKAXE)), 0, 0, 0));
        // Two ingots from the furnace result slot meet the cook quest's amount of 2.
        take(new FurnaceResultSlot(player, container(new ItemStack(Items.IRON_INGOT, 2)), 0, 0, 0));
        // A merchant made from a method reference, so taking the trade only raises the offer's use
        // count.
        Merchant villager = MerchantOffer::increaseUses;
        MerchantContainer trade = new MerchantContainer(villager);
        trade.setItem(0, new ItemStack(Items.WHEAT, 20));
        // Offer of 20 wheat for 1 diamond with at most 12 uses; taking it completes the trade
        // quest.
        trade.setActiveOffer(new MerchantOffer(new ItemStack(Items.WHEAT, 20), new ItemStack(Items.DIAMOND), 12));
        // Index 2 is the merchant container's result slot.
        take(new MerchantResultSlot(player, villager, trade, 2, 0, 0));

        Animal cow = (Animal) EntityType.COW.create(level);
        Animal bull = (Animal) EntityType.COW.create(level);
        // The cow is in love through the player and the bull through no one, so the player is the
        // only possible breeder.
        cow.setInLove(player);
        bull.setInLove(null);
        cow.spawnChildFromBreeding(level, bull);

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.APPLE, 3));
        player.startUsingItem(InteractionHand.MAIN_HAND);
        // 32 ticks is an apple's eating time; the count dropping from 3 to 2 shows one apple was
        // eaten.
        for (int i = 0; i < 32; i++) game.tick();
        assertEquals(2, player.getMainHandItem().getCount());

        // Enchanting a book with sharpness at level 3 counts for the enchant quest, which names
        // only the enchantment.
        assertTrue(enchant(Items.BOOK, "sharpness", 3));
        SmithingMenu anvil = new SmithingMenu(2, player.getInventory());
        anvil.setResult(new ItemStack(Items.DIAMOND));
        // Moving the diamond result out counts for smith_minecraft.
        anvil.quickMoveStack(player, anvil.getResultSlot());
        SmithingBenchMenu.Recipe recipe = new SmithingBenchMenu.Recipe(Items.IRON_INGOT, Items.DIAMOND, 1, Items.DIAMOND_PICKAXE);
        // The recipe is added to a static list only for this bench and removed right after, so the
        // list is left as it was.
        SmithingBenchMenu.RECIPES.add(recipe);
        SmithingBenchMenu bench = new SmithingBenchMenu(3, player.getInventory());
        // Slots 37 and 38 are the bench's inputs for the ingot and the diamond; taking the pickaxe
        // counts for tr_smith.
        bench.getSlot(37).set(new ItemStack(Items.IRON_INGOT));
        bench.getSlot(38).set(new ItemStack(Items.DIAMOND));
        bench.quickMoveStack(player, SmithingBenchMenu.RESULT_SLOT);
        SmithingBenchMenu.RECIPES.remove(recipe);

        // Temporary mapping so cobblestone yields 2 iron ore, the station quest's amount.
        MiningStationMenu.RESULTS.put(Items.COBBLESTONE, new ItemStack(Items.IRON_ORE, 2));
        takeOutput(new MiningStationMenu(4, player.getInventory()), Items.COBBLESTONE);
        MiningStationMenu.RESULTS.remove(Items.COBBLESTONE);
        // Temporary mapping so stone yields 4 dirt, the woodcut quest's amount.
        WoodcutterMenu.RESULTS.put(Items.STONE, new ItemStack(Items.DIRT, 4));
        takeOutput(new WoodcutterMenu(5, player.getInventory()), Items.STONE);
        WoodcutterMenu.RESULTS.remove(Items.STONE);

        // Sage is learned before the binding request.
        SkillAPI.getSkillsFrom(player).learnSkill(ExtraSkills.SAGE.get());
        SpellbindingMenu binding = new SpellbindingMenu(6, player.getInventory());
        binding.getBlockEntity().setItem(0, new ItemStack(TensuraMaterialItems.UNBOUND_TOME.get()));
        // The binding menu is the player's open menu while the packet is handled on the next tick,
        // and the inventory menu is put back afterwards.
        player.containerMenu = binding;
        NetworkManager.sendToServer(new RequestSpellbindingPacket(ExtraSkills.SAGE.getId(), true));
        game.tick();
        player.containerMenu = player.inventoryMenu;

        // Mastering self regeneration counts for the master quest, whose amount is 0.
        master(CommonSkills.SELF_REGENERATION.get());
        // Naming a cow counts for the name quest, whose type is cow.
        TensuraEntityEvents.NAMING_EVENT.invoker().name(cow, player, 0, 0, "name", "Bessie");

        // Two zombies die to the player; the ingot in hand absorbs their EP and evolves.
        int xp = player.totalExperience;
        // Temporary evolution from iron ingot to diamond pickaxe for the ingot held during the
        // kills; it is removed right after them.
        GearHandler.EVOLUTIONS.put(Items.IRON_INGOT, new GearHandler.Evolution(1, ResourceLocation.parse("minecraft:diamond_pickaxe")));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_INGOT));
        // Index of the first message sent during the kills, used by received().
        int from = player.received.size();
        kill(EntityType.ZOMBIE.create(level), player);
        kill(EntityType.ZOMBIE.create(level), player);
        GearHandler.EVOLUTIONS.remove(Items.IRON_INGOT);
        // The second zombie meets the kill quest's amount of 2, and its reward adds exactly 7 xp.
        assertEquals(xp + 7, player.totalExperience);
        assertTrue(received(from).contains(TextUtil.toSmallCaps("Quest completed: kill")));
        // Every repeatable except pig, which needs 9 kills.
        for (String q : List.of("craft", "cook", "trade", "breed", "consume", "enchant", "smith", "tr_smith", "station",
                "woodcut", "spell", "master", "evolve", "name", "kill")) {
            assertTrue(store().completed(QuestCategory.REPEATABLE).contains(id("repeatable_novice_" + q)), q);
        }

        // Evolving tells the race's lore; mining stone and possessing a zombie finish its two quests and the race.
        ResourceLocation trader = STExtrasRaces.KOBOLD_TRADER.getId();
        List<ResourceLocation> completedRaces = new ArrayList<>();
        // Records each race the completion event reports; it is unregistered before the check that
        // it fired exactly once, for the trader.
        STPlayerEvents.RacePrestigeCompletedCallback heard = (p, race) -> completedRaces.add(race);
        STPlayerEvents.RACE_PRESTIGE_COMPLETED.register(heard);
        // Soul grade and race are saved here so the end of the test can restore them.
        int soulGrade = STExtarsStorage.Player.getSoulGrade(player);
        CompoundTag race = new CompoundTag();
        RaceStorage.save(player, race);
        // The player is made a kobold first, and the test then evolves it to kobold trader.
        RaceAPI.getRaceFrom(player).setRace(STExtrasRaces.KOBOLD.get(), false);
        from = player.received.size();
        assertTrue(RaceHelper.evolveRace(player, STExtrasRaces.KOBOLD_TRADER.get(), false, true));
        assertTrue(received(from).contains(TextUtil.toSmallCaps("trader lore")));
        breakBlock(Blocks.STONE.defaultBlockState());
        // One of the two race quests is not enough to finish the race.
        assertFalse(store().hasCompletedRace(trader));
        TensuraEntityEvents.POSSESSION_EVENT.invoker().possess(EntityType.ZOMBIE.create(level), player);
        assertTrue(store().hasCompletedRace(trader));
        STPlayerEvents.RACE_PRESTIGE_COMPLETED.unregister(heard);
        assertEquals(List.of(trader), completedRaces);
        assertEquals(soulGrade + 2, STExtarsStorage.Player.getSoulGrade(player));
        // Undoes the completed race, the soul grade and the race, so the other tests see the
        // player as before.
        store().removeCompletedRace(trader);
        STExtarsStorage.Player.setSoulGrade(player, soulGrade);
        RaceStorage.load(player, race);
    }

    @Test
    void typesCategoriesTagsAndStages() {
        activate(true, "monster", "tagged", "farm", "young_wheat");
        kill(EntityType.ZOMBIE.create(level), player);
        kill(EntityType.PIG.create(level), player);
        // A baby pig, so its Age is not 0 and the tagged quest skips it.
        AgeableMob piglet = EntityType.PIG.create(level);
        piglet.setBaby(true);
        kill(piglet, player);
        // Only the zombie is a monster; only the grown pig has Age 0.
        assertEquals(1, progress("daily_novice_monster"));
        assertEquals(1, progress("daily_novice_tagged"));
        // FARM without a stage range wants the crop ripe; MINE with max_stage 3 wants it young.
        breakBlock(Blocks.WHEAT.defaultBlockState().setValue(BlockStateProperties.AGE_7, 7));
        breakBlock(Blocks.WHEAT.defaultBlockState().setValue(BlockStateProperties.AGE_7, 3));
        assertEquals(1, progress("daily_novice_farm"));
        assertEquals(1, progress("daily_novice_young_wheat"));
        // Resetting takes the dailies back out, so later tests start without them.
        activate(false, "monster", "tagged", "farm", "young_wheat");
    }

    @Test
    void enchantLevelsSubordinatesOwnedKillsAndPriority() {
        // Smite at levels 1 to 4 is offered once each; only levels 2 and 3 fall in the quest's
        // range, giving 2.
        activate(true, "ench_lvl");
        for (int lvl = 1; lvl <= 4; lvl++) assertTrue(enchant(Items.DIAMOND_PICKAXE, "smite", lvl));
        assertEquals(2, progress("daily_novice_ench_lvl"));
        activate(false, "ench_lvl");

        // The player's wolf kills for HELP and ONLY quests, the player for NONE and HELP; an owned pig counts for no one.
        activate(true, "sub_none", "sub_help", "sub_only");
        // Baseline for the repeatable pig quest, which runs through every test.
        int pigs = progress("repeatable_novice_pig");
        LivingEntity wolf = EntityType.WOLF.create(level);
        level.addFreshEntity(wolf);
        // A permanent owner makes the wolf the player's subordinate.
        TensuraStorages.getExistenceFrom(wolf).setPermanentOwner(player.getUUID());
        kill(EntityType.PIG.create(level), wolf);
        kill(EntityType.PIG.create(level), player);
        LivingEntity owned = EntityType.PIG.create(level);
        TensuraStorages.getExistenceFrom(owned).setPermanentOwner(player.getUUID());
        kill(owned, player);
        // Tally: the wolf's pig goes to help and only, the player's pig to none and help, and the
        // owned pig to no one, giving 1, 2 and 1.
        assertEquals(List.of(1, 2, 1), List.of(progress("daily_novice_sub_none"), progress("daily_novice_sub_help"), progress("daily_novice_sub_only")));
        // Matching daily quests keep the kills from the repeatable one, unless questPriority is off.
        assertEquals(pigs, progress("repeatable_novice_pig"));
        activate(false, "sub_help", "sub_only");
        // With questPriority off, the matching daily and the repeatable both count the kill. The
        // flag is set back to true at once so later kills follow the default.
        HandlePrestigeListeners.CONFIG_PRESTIGE.questPriority = false;
        kill(EntityType.PIG.create(level), player);
        HandlePrestigeListeners.CONFIG_PRESTIGE.questPriority = true;
        assertEquals(2, progress("daily_novice_sub_none"));
        assertEquals(pigs + 1, progress("repeatable_novice_pig"));
        activate(false, "sub_none");
        // With no pig daily active, the repeatable takes the kill even under priority.
        kill(EntityType.PIG.create(level), player);
        assertEquals(pigs + 2, progress("repeatable_novice_pig"));
    }

    @Test
    void damageSpiritsPlunderEpAndMasteryTypes() {
        // Checked together below; the EP quest is checked on its own at the end.
        List<String> quests = List.of("dmg", "spirit_dmg", "plunder", "spirit", "resist");
        activate(true, "dmg", "spirit_dmg", "plunder", "spirit", "resist", "ep");
        LivingEntity zombie = EntityType.ZOMBIE.create(level);
        // The zombie is added to the level so that the hurt calls land on it.
        level.addFreshEntity(zombie);
        // Each first event matches (damage rounds 2.5 to 3); each second has the wrong damage type, target, skill, level or skill type.
        zombie.hurt(level.damageSources().source(DamageTypes.MAGIC, player, player), 2.5f);
        zombie.hurt(level.damageSources().playerAttack(player), 4);
        TensuraEntityEvents.SPIRITUAL_HURT_EVENT.invoker().hurt(zombie, player, 2.5f, 2.5f, 2.5f, level.damageSources().magic());
        TensuraEntityEvents.SPIRITUAL_HURT_EVENT.invoker().hurt(EntityType.PIG.create(level), player, 4, 4, 4, level.damageSources().magic());
        TensuraSkillEvents.SKILL_PLUNDER.invoker().plunder(zombie, player, false, Optional.of(ExtraSkills.SAGE.get()));
        TensuraSkillEvents.SKILL_PLUNDER.invoker().plunder(zombie, player, true, Optional.of(CommonSkills.SELF_REGENERATION.get()));
        TensuraSpiritEvents.SPIRIT_UPDATE.invoker().update(player, Optional.of(Element.FIRE), Optional.of(SpiritLevel.GREATER));
        TensuraSpiritEvents.SPIRIT_UPDATE.invoker().update(player, Optional.of(Element.FIRE), Optional.of(SpiritLevel.LESSER));
        // Magic resistance is a resistance skill and counts; self regeneration then does not.
        master(ResistanceSkills.MAGIC_RESISTANCE.get());
        master(CommonSkills.SELF_REGENERATION.get());
        assertEquals(List.of(3, 3, 1, 1, 1), quests.stream().map(q -> progress("daily_novice_" + q)).toList());
        // The same plunder again in the same tick counts once, in a later tick again.
        TensuraSkillEvents.SKILL_PLUNDER.invoker().plunder(zombie, player, false, Optional.of(ExtraSkills.SAGE.get()));
        // The tick between the two identical plunders lets the second one count.
        game.tick();
        TensuraSkillEvents.SKILL_PLUNDER.invoker().plunder(zombie, player, false, Optional.of(ExtraSkills.SAGE.get()));
        assertEquals(2, progress("daily_novice_plunder"));
        // Below its amount the EP quest holds the max EP reached; reaching the amount completes it.
        TensuraStorages.getExistenceFrom(player).setBaseMagicule(TensuraStorages.getExistenceFrom(player).getBaseMagicule() + 500);
        TensuraRace.refreshAttributes(player);
        game.tick();
        assertEquals((int) EnergyHelper.getMaxEP(player), progress("daily_novice_ep"));
        // 2e9 is above the quest's amount of 1e9, so the next tick completes it.
        TensuraStorages.getExistenceFrom(player).setBaseMagicule(2e9);
        TensuraRace.refreshAttributes(player);
        game.tick();
        assertTrue(store().completed(QuestCategory.DAILY).contains(id("daily_novice_ep")));
        activate(false, "dmg", "spirit_dmg", "plunder", "spirit", "resist", "ep");
    }

    static void quest(String path, String body) throws Exception {
        // The name is the last path segment; for example "repeatable/novice/kill" gets the name
        // "kill", which the completion message shows.
        write(path, "{'name':'" + path.substring(path.lastIndexOf('/') + 1) + "'," + body + "}");
    }

    static void write(String path, String json) throws Exception {
        Path file = PACK.resolve("data/play/st_quests/" + path + ".json");
        Files.createDirectories(file.getParent());
        // Single quotes become double quotes, so the JSON can be written in Java literals without
        // escapes. As a result no value in these files can contain an apostrophe.
        Files.writeString(file, json.replace('\'', '"'));
    }

    static ResourceLocation id(String path) {
        // Ids of the files under data/play, with the path's slashes given as underscores by
        // callers.
        return ResourceLocation.fromNamespaceAndPath("play", path);
    }

    static STExtrasQuestStorage store() {
        return STExtarsStorage.Quests.get(player);
    }

    static int progress(String quest) {
        return store().getProgress(id(quest));
    }

    static void activate(boolean on, String... dailies) {
        for (String q : dailies) {
            // Activation adds the quest to the active set, and deactivation resets it, dropping
            // its progress.
            if (on) store().addActive(id("daily_novice_" + q));
            else store().resetQuest(id("daily_novice_" + q));
        }
    }

    static List<String> received(int from) {
        // A view of the player's messages from index from to the end, covering only what was sent
        // since that point.
        return player.received.subList(from, player.received.size());
    }

    static SimpleContainer container(ItemStack stack) {
        SimpleContainer container = new SimpleContainer(1);
        container.setItem(0, stack);
        return container;
    }

    /** The player picks up the slot's whole stack, as a click on it does. */
    static void take(Slot slot) {
        // remove(64) takes up to 64 items, which covers every stack used here.
        slot.onTake(player, slot.remove(64));
    }

    /** Input in slot 36 of a Tensura station, output taken from slot 37. */
    static void takeOutput(TensuraMenu menu, Item input) {
        // Slot 37 is the output; setting slot 36 lets the static RESULTS mapping produce it.
        menu.getSlot(36).set(new ItemStack(input));
        take(menu.getSlot(37));
    }

    /** The skill's last mastery point masters it. */
    static void master(ManasSkill skill) {
        SkillAPI.getSkillsFrom(player).learnSkill(skill);
        ManasSkillInstance instance = SkillAPI.getSkillsFrom(player).getSkill(skill.getRegistryName()).orElseThrow();
        // Mastery set one below the maximum, so the single added point reaches the maximum and
        // fires mastery.
        instance.setMastery(instance.getMaxMastery() - 1);
        instance.addMasteryPoint(player);
    }

    static void kill(LivingEntity victim, LivingEntity killer) {
        level.addFreshEntity(victim);
        // Every victim holds 100 magicule when it dies.
        TensuraStorages.getExistenceFrom(victim).setMagicule(100);
        // 1000 damage kills in one hit, from a player attack or a mob attack depending on the
        // killer.
        victim.hurt(killer instanceof ServerPlayer p ? level.damageSources().playerAttack(p) : level.damageSources().mobAttack(killer), 1000);
    }

    static void breakBlock(BlockState state) {
        level.setBlock(POS, state, 3);
        // Asserts the break succeeded, so the quests saw a real break at POS.
        assertTrue(level.playerBreakBlock(player, POS));
    }

    /** The enchanting table's first button offers the enchantment at the level; the player clicks it. */
    static boolean enchant(Item item, String enchantment, int lvl) {
        EnchantmentMenu table = new EnchantmentMenu(1, player.getInventory());
        table.getSlot(0).set(new ItemStack(item));
        // The offer is built from an enchantment key in the default namespace, made on the spot,
        // so any name used in the tests resolves.
        table.setOffer(0, 1, new Holder.Reference<>(ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(enchantment)),
                new Enchantment(Component.literal(enchantment), 5)), lvl);
        // The player gains one level before each click.
        player.experienceLevel += 1;
        return table.clickMenuButton(player, 0);
    }
}
