package org.dorlanor.stextras;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import dev.architectury.networking.NetworkManager;
import host.GameStart;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.race.impl.RaceStorage;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.event.TensuraEntityEvents;
import io.github.manasmods.tensura.handler.GearHandler;
import io.github.manasmods.tensura.menu.MiningStationMenu;
import io.github.manasmods.tensura.menu.SmithingBenchMenu;
import io.github.manasmods.tensura.menu.SpellbindingMenu;
import io.github.manasmods.tensura.menu.WoodcutterMenu;
import io.github.manasmods.tensura.network.c2s.RequestSpellbindingPacket;
import io.github.manasmods.tensura.race.RaceHelper;
import io.github.manasmods.tensura.registry.item.TensuraMaterialItems;
import io.github.manasmods.tensura.registry.skill.CommonSkills;
import io.github.manasmods.tensura.registry.skill.ExtraSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.inventory.FurnaceResultSlot;
import net.minecraft.world.inventory.MerchantContainer;
import net.minecraft.world.inventory.MerchantResultSlot;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.block.Blocks;
import org.dorlanor.stextras.event.STPlayerEvents;
import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.registary.race.STExtrasRaces;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;
import org.dorlanor.stextras.utils.TextUtil;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Q3: quests move from the host's game events; then the rules that pick which quests move. */
class QuestProgressTest {
    static final Path PACK = Path.of("world/datapacks/play");
    static GameStart game;
    static ServerPlayer player;
    static ServerLevel level;

    @BeforeAll
    static void load() throws Exception {
        game = TestGame.boot();
        player = game.player;
        level = game.server.overworld();
        // Repeatables start by themselves; a cooldown keeps a finished one in the completed set.
        String[][] repeatables = {
                {"craft", "craft", "minecraft:diamond_pickaxe", "1"}, {"cook", "cook", "minecraft:iron_ingot", "2"},
                {"trade", "trade", "minecraft:diamond", "1"}, {"breed", "breed", "minecraft:cow", "1"},
                {"consume", "consume", "minecraft:apple", "1"}, {"enchant", "enchant", "minecraft:sharpness", "1"},
                {"smith", "smith_minecraft", "minecraft:diamond", "1"}, {"tr_smith", "smith_tensura", "minecraft:diamond_pickaxe", "1"},
                {"station", "mining_station", "minecraft:iron_ore", "2"}, {"woodcut", "woodcut", "minecraft:dirt", "4"},
                {"spell", "spell_binding", "tensura:sage", "1"}, {"master", "master", "tensura:self_regeneration", "0"},
                {"evolve", "equip_evolve", "minecraft:diamond_pickaxe", "1"}, {"name", "name", "minecraft:cow", "1"},
                {"kill", "kill", "minecraft:zombie", "2"}};
        for (String[] q : repeatables) {
            quest("repeatable/novice/" + q[0], "\"creator\":\"" + q[1] + "\",\"type\":\"" + q[2] + "\",\"amount\":" + q[3]
                    + ",\"cooldown\":3600" + (q[0].equals("kill") ? ",\"rewards\":{\"xp\":7}" : ""));
        }
        // Rule quests are daily ones, active only while a rule test adds them.
        quest("daily/novice/monster", "\"creator\":\"kill\",\"type\":\"monster\",\"amount\":5");
        quest("daily/novice/tagged", "\"creator\":\"kill\",\"type\":\"minecraft:any\",\"tags\":[\"CustomName:\\\"Bob\\\"\"],\"amount\":5");
        quest("daily/novice/farm", "\"creator\":\"farm\",\"type\":\"minecraft:wheat\",\"amount\":5");
        quest("daily/novice/young_wheat", "\"creator\":\"mine\",\"type\":\"minecraft:wheat\",\"max_stage\":3,\"amount\":5");
        quest("daily/novice/ench_lvl", "\"creator\":\"enchant\",\"enchantment\":\"minecraft:sharpness\",\"min_level\":2,\"max_level\":3,\"amount\":5");
        quest("daily/novice/sub_none", "\"creator\":\"kill\",\"type\":\"minecraft:pig\",\"amount\":5");
        quest("daily/novice/sub_help", "\"creator\":\"kill\",\"type\":\"minecraft:pig\",\"subordinate\":\"help\",\"amount\":5");
        quest("daily/novice/sub_only", "\"creator\":\"kill\",\"type\":\"minecraft:pig\",\"subordinate\":\"only\",\"amount\":5");
        quest("daily/novice/zombie", "\"creator\":\"kill\",\"type\":\"minecraft:zombie\",\"amount\":5");
        Files.writeString(file("race_prestige/stextras_kobold_trader"), "{\"race_id\":\"stextras:kobold_trader\",\"soul_grade\":2,"
                + "\"lore_message\":{\"chat\":\"trader lore\"},\"quests\":[{\"creator\":\"mine\",\"type\":\"minecraft:stone\",\"amount\":1},"
                + "{\"creator\":\"possess\",\"type\":\"minecraft:zombie\",\"amount\":1}]}");
        game.type("/reload");
        for (QuestCategory c : List.of(QuestCategory.DAILY, QuestCategory.WEEKLY, QuestCategory.REQUIRED)) store().clearCategory(c);
    }

    @AfterAll
    static void unload() throws Exception {
        TestGame.delete(PACK);
        game.type("/reload");
    }

    @Test
    void playAdvancesQuestsAndFinishesTheRace() {
        SimpleContainer grid = new SimpleContainer(4);
        grid.setItem(0, new ItemStack(Items.DIAMOND, 3));
        take(new ResultSlot(player, grid, container(new ItemStack(Items.DIAMOND_PICKAXE)), 0, 0, 0));
        take(new FurnaceResultSlot(player, container(new ItemStack(Items.IRON_INGOT, 2)), 0, 0, 0));
        MerchantOffer offer = new MerchantOffer(new ItemStack(Items.WHEAT, 20), new ItemStack(Items.DIAMOND), 12);
        Merchant villager = MerchantOffer::increaseUses;
        MerchantContainer trade = new MerchantContainer(villager);
        trade.setItem(0, new ItemStack(Items.WHEAT, 20));
        trade.setActiveOffer(offer);
        take(new MerchantResultSlot(player, villager, trade, 2, 0, 0));
        assertEquals(1, offer.getUses());

        Animal cow = (Animal) EntityType.COW.create(level);
        Animal bull = (Animal) EntityType.COW.create(level);
        cow.setInLove(player);
        bull.setInLove(null);
        cow.spawnChildFromBreeding(level, bull);

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.APPLE, 3));
        player.startUsingItem(InteractionHand.MAIN_HAND);
        for (int i = 0; i < 32; i++) game.tick();
        assertEquals(2, player.getMainHandItem().getCount());

        EnchantmentMenu table = new EnchantmentMenu(1, player.getInventory());
        table.getSlot(0).set(new ItemStack(Items.BOOK));
        table.setOffer(0, 1, sharpness(), 3);
        player.experienceLevel += 1;
        assertTrue(table.clickMenuButton(player, 0));

        SmithingMenu anvil = new SmithingMenu(2, player.getInventory());
        anvil.setResult(new ItemStack(Items.DIAMOND));
        assertFalse(anvil.quickMoveStack(player, anvil.getResultSlot()).isEmpty());
        SmithingBenchMenu.Recipe recipe = new SmithingBenchMenu.Recipe(Items.IRON_INGOT, Items.DIAMOND, 1, Items.DIAMOND_PICKAXE);
        SmithingBenchMenu.RECIPES.add(recipe);
        SmithingBenchMenu bench = new SmithingBenchMenu(3, player.getInventory());
        bench.getSlot(37).set(new ItemStack(Items.IRON_INGOT));
        bench.getSlot(38).set(new ItemStack(Items.DIAMOND));
        bench.quickMoveStack(player, SmithingBenchMenu.RESULT_SLOT);
        SmithingBenchMenu.RECIPES.remove(recipe);

        MiningStationMenu.RESULTS.put(Items.COBBLESTONE, new ItemStack(Items.IRON_ORE, 2));
        MiningStationMenu station = new MiningStationMenu(4, player.getInventory());
        station.getSlot(36).set(new ItemStack(Items.COBBLESTONE));
        take(station.getSlot(37));
        WoodcutterMenu.RESULTS.put(Items.STONE, new ItemStack(Items.DIRT, 4));
        WoodcutterMenu cutter = new WoodcutterMenu(5, player.getInventory());
        cutter.getSlot(36).set(new ItemStack(Items.STONE));
        take(cutter.getSlot(37));

        SkillAPI.getSkillsFrom(player).learnSkill(ExtraSkills.SAGE.get());
        SpellbindingMenu binding = new SpellbindingMenu(6, player.getInventory());
        binding.getBlockEntity().setItem(0, new ItemStack(TensuraMaterialItems.UNBOUND_TOME.get()));
        player.containerMenu = binding;
        NetworkManager.sendToServer(new RequestSpellbindingPacket(ExtraSkills.SAGE.getId(), true));
        game.tick();
        player.containerMenu = player.inventoryMenu;

        SkillAPI.getSkillsFrom(player).learnSkill(CommonSkills.SELF_REGENERATION.get());
        ManasSkillInstance regen = SkillAPI.getSkillsFrom(player).getSkill(CommonSkills.SELF_REGENERATION.getId()).orElseThrow();
        regen.setMastery(regen.getMaxMastery() - 1);
        regen.addMasteryPoint(player);

        TensuraEntityEvents.NAMING_EVENT.invoker().name(cow, player, 0, 0, "name", "Bessie");

        // Two zombies die to the player; the held pickaxe absorbs their EP and evolves into a diamond one.
        int xp = player.totalExperience;
        GearHandler.EVOLUTIONS.put(Items.IRON_INGOT, new GearHandler.Evolution(1, ResourceLocation.parse("minecraft:diamond_pickaxe")));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_INGOT));
        int from = player.received.size();
        kill(EntityType.ZOMBIE.create(level), player);
        kill(EntityType.ZOMBIE.create(level), player);
        GearHandler.EVOLUTIONS.remove(Items.IRON_INGOT);
        assertTrue(player.getMainHandItem().is(Items.DIAMOND_PICKAXE));
        assertEquals(xp + 7, player.totalExperience);
        assertTrue(received(from).contains(TextUtil.toSmallCaps("Quest completed: kill")));

        for (String q : List.of("craft", "cook", "trade", "breed", "consume", "enchant", "smith", "tr_smith", "station",
                "woodcut", "spell", "master", "evolve", "name", "kill")) {
            assertTrue(store().completed(QuestCategory.REPEATABLE).contains(id("repeatable_novice_" + q)), q);
        }

        // Race prestige: evolving tells the lore; mining stone and possessing a zombie finish both race quests.
        ResourceLocation trader = STExtrasRaces.KOBOLD_TRADER.getId();
        List<ResourceLocation> completedRaces = new ArrayList<>();
        STPlayerEvents.RACE_PRESTIGE_COMPLETED.register((p, race) -> completedRaces.add(race));
        int soulGrade = STExtarsStorage.Player.getSoulGrade(player);
        CompoundTag race = new CompoundTag();
        RaceStorage.save(player, race);
        RaceAPI.getRaceFrom(player).setRace(STExtrasRaces.KOBOLD.get(), false);
        from = player.received.size();
        assertTrue(RaceHelper.evolveRace(player, STExtrasRaces.KOBOLD_TRADER.get(), false, true));
        assertTrue(received(from).contains(TextUtil.toSmallCaps("trader lore")));
        BlockPos pos = new BlockPos(3, 70, 3);
        level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        assertTrue(level.playerBreakBlock(player, pos));
        assertFalse(store().hasCompletedRace(trader));
        TensuraEntityEvents.POSSESSION_EVENT.invoker().possess(EntityType.ZOMBIE.create(level), player);
        assertTrue(store().hasCompletedRace(trader));
        assertEquals(List.of(trader), completedRaces);
        assertEquals(soulGrade + 2, STExtarsStorage.Player.getSoulGrade(player));
        store().removeCompletedRace(trader);
        STExtarsStorage.Player.setSoulGrade(player, soulGrade);
        RaceStorage.load(player, race);
    }

    static void quest(String path, String body) throws Exception {
        Files.writeString(file(path), "{\"name\":\"" + path.substring(path.lastIndexOf('/') + 1) + "\"," + body + "}");
    }

    static Path file(String path) throws Exception {
        Path file = PACK.resolve("data/play/st_quests/" + path + ".json");
        Files.createDirectories(file.getParent());
        return file;
    }

    static List<String> received(int from) {
        return player.received.subList(from, player.received.size());
    }

    static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("play", path);
    }

    static STExtrasQuestStorage store() {
        return STExtarsStorage.Quests.get(player);
    }

    static SimpleContainer container(ItemStack stack) {
        SimpleContainer container = new SimpleContainer(1);
        container.setItem(0, stack);
        return container;
    }

    /** The player picks up the slot's whole stack, as a click on it does. */
    static void take(Slot slot) {
        slot.onTake(player, slot.remove(64));
    }

    static void kill(LivingEntity victim, LivingEntity killer) {
        level.addFreshEntity(victim);
        TensuraStorages.getExistenceFrom(victim).setMagicule(100);
        victim.hurt(killer instanceof ServerPlayer p ? level.damageSources().playerAttack(p) : level.damageSources().mobAttack(killer), 1000);
    }

    static Holder<Enchantment> sharpness() {
        return new Holder.Reference<>(ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.parse("minecraft:sharpness")),
                new Enchantment(Component.literal("Sharpness"), 5));
    }
}
