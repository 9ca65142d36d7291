/*
 * Structure processor that, while a template is placed, swaps each block whose registry id equals
 * the Charybdis core item's id for an upward-facing barrel. The barrel is given a loot table
 * reference and a seed, but only when Lootr is loaded; otherwise the core is logged and kept, and
 * every other block passes through unchanged. getType links the processor to the type that
 * LootrIntegration registers, whose codec is the unit CODEC here.
 */
package org.dorlanor.stextras.integration.lootr;

import com.mojang.serialization.MapCodec;

import dev.architectury.platform.Platform;

import io.github.manasmods.tensura.registry.item.TensuraMobDropItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.dorlanor.stextras.Stextras;
import org.jetbrains.annotations.Nullable;

public class CharybdisLootProcessor extends StructureProcessor {
    /**
     * A unit codec carries no fields: every decode yields a fresh processor with no settings.
     */
    public static final MapCodec<CharybdisLootProcessor> CODEC = MapCodec.unit(CharybdisLootProcessor::new);

    @Nullable
    @Override
    public StructureTemplate.StructureBlockInfo processBlock(
            LevelReader world,
            BlockPos pos,
            BlockPos pivot,
            StructureTemplate.StructureBlockInfo originalBlockInfo,
            StructureTemplate.StructureBlockInfo currentBlockInfo,
            StructurePlaceSettings settings
    ) {
        ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(currentBlockInfo.state().getBlock());

        // The block id is compared as a string against the item's id, so the swap only happens
        // when the block and the item share the same namespace and path.
        if (blockId.toString().equals(TensuraMobDropItems.CHARYBDIS_CORE.getId().toString())) {
            Stextras.LOGGER.info("STExtras: FOUND Charybdis Core at " + currentBlockInfo.pos());

            if (!Platform.isModLoaded("lootr")) return currentBlockInfo;

            Stextras.LOGGER.info("STExtras: Lootr detected. Replacing Core with Barrel.");
            BlockState barrelState = Blocks.BARREL.defaultBlockState().setValue(BlockStateProperties.FACING, Direction.UP);

            CompoundTag nbt = new CompoundTag();
            // LootTable and LootTableSeed are the block entity data keys that vanilla randomizable
            // containers such as the barrel read to fill themselves on first open.
            nbt.putString("LootTable", ResourceLocation.fromNamespaceAndPath("stextras", "chests/charybdis_reward").toString());
            // Readers that aren't a full Level get a fixed seed of 0.
            nbt.putLong("LootTableSeed", world instanceof Level lvl ? lvl.getRandom().nextLong() : 0);

            // The block stays at its original position, and this NBT replaces whatever block
            // entity data the core carried.
            return new StructureTemplate.StructureBlockInfo(currentBlockInfo.pos(), barrelState, nbt);
        }
        return currentBlockInfo;
    }

    @Override
    protected StructureProcessorType<?> getType() {
        // Resolves the registered type, so it depends on LootrIntegration.init having registered
        // the deferred register first.
        return LootrIntegration.CHARYBDIS_LOOT_PROCESSOR.get();
    }
}
