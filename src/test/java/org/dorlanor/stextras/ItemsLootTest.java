/*
 * Checks that the katana, both skill-lock sounds and the imitator menu are registered, plus two
 * loot changes. The first test samples the tensura_neb ogre fight table 2000 times to count
 * katanas, then shows that a data pack's own version of the table is kept as written; the pack is
 * deleted and the server reloaded in finally. The second places a one-block template holding a
 * Charybdis core through a charybdis cave room element twice, once with "lootr" in
 * Platform.LOADED_MODS and once without, and then restores the mod set and clears both blocks.
 */
package org.dorlanor.stextras;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import dev.architectury.platform.Platform;
import host.GameStart;
import io.github.manasmods.tensura.registry.block.TensuraBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import org.dorlanor.stextras.registary.item.STExtrasItems;
import org.junit.jupiter.api.Test;

/** The katana, its loot pool, the sounds and the menu type; the Charybdis core under Lootr. */
class ItemsLootTest {
    /**
     * The ogre fight table lives in tensura_neb's namespace; the katana pool is expected inside
     * it.
     */
    private static final ResourceKey<LootTable> OGRE_FIGHT =
            ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.parse("tensura_neb:entities/rimuru_ogre_fight"));

    @Test
    void katanaSoundsAndMenuAreRegisteredAndTheOgreFightTableGetsTheKatanaPool() throws Exception {
        GameStart game = TestGame.boot();
        assertTrue(BuiltInRegistries.ITEM.containsKey(ResourceLocation.parse("stextras:rimuru_katana")));
        assertTrue(BuiltInRegistries.SOUND_EVENT.containsKey(ResourceLocation.parse("stextras:effect.skilllock.lock")));
        assertTrue(BuiltInRegistries.SOUND_EVENT.containsKey(ResourceLocation.parse("stextras:effect.skilllock.unlock")));
        assertTrue(BuiltInRegistries.MENU.containsKey(ResourceLocation.parse("stextras:imitator_menu")));

        LootTable table = game.server.reloadableRegistries().getLootTable(OGRE_FIGHT);
        // As loaded, the table has a single pool.
        assertEquals(1, table.getPools().size());
        LootParams params = new LootParams.Builder(game.server.overworld()).create();
        int katanas = 0;
        // Over 2000 rolls, 15 in 100 means about 300 katanas; the 200 to 400 band allows 10 to 20
        // percent for random spread.
        for (int i = 0; i < 2000; i++) {
            katanas += table.getRandomItems(params).stream().filter(s -> s.is(STExtrasItems.RIMURU_KATANA.get())).count();
        }
        assertTrue(katanas > 200 && katanas < 400, "about 15 in 100 rolls: " + katanas);

        // A data pack's own version of the table is left as it is.
        Path pack = Path.of("world", "datapacks", "ogre_override", "data", "tensura_neb", "loot_table", "entities");
        Files.createDirectories(pack);
        // An empty pools list at the table's own path stands for a data pack overriding the whole
        // table.
        Files.writeString(pack.resolve("rimuru_ogre_fight.json"), "{\"pools\": []}");
        try {
            game.type("/reload");
            // The overriding table keeps its zero pools, so no katana pool was added to it.
            assertEquals(0, game.server.reloadableRegistries().getLootTable(OGRE_FIGHT).getPools().size());
        } finally {
            // The pack is deleted and the server reloaded, so later tests see the table with the
            // katana pool again.
            TestGame.delete(Path.of("world", "datapacks", "ogre_override"));
            game.type("/reload");
        }
    }

    @Test
    void withLootrTheCharybdisCoreBecomesARewardBarrelAndWithoutItStays() throws Exception {
        GameStart game = TestGame.boot();
        // The reward table must exist among the reloadable loot tables before any barrel points at
        // it.
        assertTrue(game.server.reloadableRegistries().getKeys().contains(ResourceLocation.parse("stextras:chests/charybdis_reward")));
        ServerLevel level = game.server.overworld();
        StructurePoolElement room = game.server.registryAccess().registryOrThrow(Registries.TEMPLATE_POOL)
                .get(ResourceLocation.parse("tensura:charybdis_cave/rooms")).getRandomTemplate(level.getRandom());
        StructureTemplate template = new StructureTemplate().addBlock(BlockPos.ZERO, TensuraBlocks.CHARYBDIS_CORE.get().defaultBlockState(), null);
        // Set.add returns false when "lootr" was already present, so hadLootr records whether
        // Lootr was loaded before the test, and the finally block only adds it back in that case.
        boolean hadLootr = !Platform.LOADED_MODS.add("lootr");
        // The two positions are 10 blocks apart so the two placements do not overlap.
        BlockPos withLootr = new BlockPos(500, 40, 500);
        BlockPos without = new BlockPos(510, 40, 500);
        try {
            // With Lootr marked as loaded, the placed core turns into an upward-facing barrel
            // whose persistent data names the charybdis_reward table.
            room.place(level, template, withLootr);
            BlockState barrel = level.getBlockState(withLootr);
            assertTrue(barrel.is(Blocks.BARREL));
            assertEquals(Direction.UP, barrel.getValue(BlockStateProperties.FACING));
            assertEquals("stextras:chests/charybdis_reward", level.getBlockEntity(withLootr).getPersistentData().getString("LootTable"));

            Platform.LOADED_MODS.remove("lootr");
            room.place(level, template, without);
            // Without Lootr the block is placed as the Charybdis core itself.
            assertTrue(level.getBlockState(without).is(TensuraBlocks.CHARYBDIS_CORE.get()));
        } finally {
            if (hadLootr) Platform.LOADED_MODS.add("lootr");
            level.removeBlock(withLootr, false);
            level.removeBlock(without, false);
            // Only the barrel position gets its block entity removed as well.
            level.removeBlockEntity(withLootr);
        }
    }
}
