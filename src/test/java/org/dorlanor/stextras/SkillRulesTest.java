/*
 * Checks how the configured Keen Nose outline entries and Imitator entries are read. The Keen Nose
 * test swaps in seven entries and reads the eight outline sources Keen Nose placed in XRAY_TYPES.
 * Slot i answers for entry i, and only while the player has Earthen Sense. The Imitator test swaps
 * in three cow entries and checks which skills a cow gives and that a pig gives none. Each test
 * restores the original config in finally.
 */
package org.dorlanor.stextras;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import host.GameStart;
import io.github.manasmods.tensura.ability.SkillClientUtils;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.block.Blocks;
import org.dorlanor.stextras.ability.skill.extra.KeenNoseSkill;
import org.dorlanor.stextras.ability.skill.unique.ImitatorSkill;
import org.dorlanor.stextras.registary.effects.STExtrasMobEffects;
import org.dorlanor.stextras.registary.skill.STExtrasExtraSkills;
import org.dorlanor.stextras.registary.skill.STExtrasIntrinsicSkills;
import org.junit.jupiter.api.Test;

/** The config rules Keen Nose and Imitator rest on: Keen Nose x-ray outline entries and Imitator entity entries. */
class SkillRulesTest {
    @Test
    void keenNoseOutlinesParseFromTheConfigEntries() throws Exception {
        GameStart game = TestGame.boot();
        ServerPlayer player = game.player;
        // The config list is saved so the finally block can put it back.
        List<String> before = KeenNoseSkill.CONFIG.block_outlines;
        KeenNoseSkill.CONFIG.block_outlines = List.of(
                "minecraft:iron_ore, minecraft:nosuch:bad id ,minecraft:gold_ore|#FF8800|0.5",
                "0xff8800 is no color|#FF8800",
                "minecraft:iron_ore|#F80",
                "minecraft:iron_ore|0x00FF00|7",
                "minecraft:iron_ore|#00FF00|half",
                "minecraft:not_a_block|#00FF00",
                "minecraft:iron_ore");
        try {
            int first = firstKeenNoseSource();
            // Without the Earthen Sense effect, even the valid first entry gives null.
            assertNull(SkillClientUtils.XRAY_TYPES.get(first).apply(player), "no outline without Earthen Sense");
            // Earthen Sense lasts 100 ticks at amplifier 1, which sets the radius checked below.
            player.addEffect(new MobEffectInstance(
                    TensuraMobEffects.getReference(STExtrasMobEffects.EARTHEN_SENSE), 100, 1));
            List<SkillClientUtils.XrayType> types = new ArrayList<>();
            // Eight slots are read for seven entries, so the eighth shows what lies past the list.
            for (int i = 0; i < 8; i++) types.add(SkillClientUtils.XRAY_TYPES.get(first + i).apply(player));

            // The bad middle id is skipped while iron and gold ore still match. An id that fails
            // in one entry only drops that id.
            SkillClientUtils.XrayType ores = types.get(0);
            assertTrue(ores.predicate().test(Blocks.IRON_ORE.defaultBlockState()));
            assertTrue(ores.predicate().test(Blocks.GOLD_ORE.defaultBlockState()));
            assertFalse(ores.predicate().test(Blocks.STONE.defaultBlockState()));
            // "#FF8800" gives 255/255 = 1, 0x88 = 136, so 136/255, and 0. The trailing 0.5 is the
            // alpha.
            assertEquals(List.of(1f, 136 / 255f, 0f, 0.5f), List.of(ores.red(), ores.green(), ores.blue(), ores.alpha()));
            // At amplifier 1: 25 × (1 + 0.2 × 1) = 30.
            assertEquals(30, ores.radius(), "radius 25 grown by 0.2 per amplifier level");
            assertNull(types.get(1), "ids that do not resolve give no outline");
            assertNull(types.get(2), "three-digit colours are refused");
            // The "0x" prefix is accepted too, so 00FF00 gives green 1. The alpha 7 is clamped to
            // 1.
            assertEquals(1f, types.get(3).green());
            assertEquals(1f, types.get(3).alpha(), "alpha is clamped to 1");
            assertNull(types.get(4), "an unparsable alpha refuses the entry");
            // An id that names no block refuses the whole entry.
            assertNull(types.get(5));
            assertNull(types.get(6), "an entry without a colour is skipped");
            assertNull(types.get(7), "slots past the end give nothing");
        } finally {
            KeenNoseSkill.CONFIG.block_outlines = before;
            // The effect is removed so later tests do not see an Earthen Sense player.
            player.removeEffect(TensuraMobEffects.getReference(STExtrasMobEffects.EARTHEN_SENSE));
        }
    }

    @Test
    void imitatorEntriesNeedFourPartsAndTheFirstMatchingEntryWins() throws Exception {
        TestGame.boot();
        // The config list is saved so the finally block can put it back.
        List<String> before = ImitatorSkill.CONFIG.entries;
        // The first entry has three parts and is skipped. The second gives two valid ids, with "
        // Bad Id" dropped. The third is a later cow entry and must not win.
        ImitatorSkill.CONFIG.entries = List.of(
                "minecraft:cow|Beast|too short",
                "minecraft:cow|Beast|Moo.|stextras:keen_nose,stextras:blacksmith, Bad Id",
                "minecraft:cow|Beast|Later duplicate.|stextras:imitator");
        try {
            // Only the second entry's valid ids are returned, in their listed order.
            assertEquals(List.of(STExtrasExtraSkills.KEEN_NOSE.getId(), STExtrasIntrinsicSkills.BLACKSMITH.getId()),
                    ImitatorSkill.getSkillsForEntity(ResourceLocation.parse("minecraft:cow")));
            // An entity with no entry gets an empty list, not null.
            assertEquals(List.of(), ImitatorSkill.getSkillsForEntity(ResourceLocation.parse("minecraft:pig")));
        } finally {
            ImitatorSkill.CONFIG.entries = before;
        }
    }

    /** Keen Nose registers its 256 outline sources in one block when the skill is constructed. */
    private static int firstKeenNoseSource() {
        // Calling get forces Keen Nose to be built, so its sources exist before the size is read.
        Objects.requireNonNull(STExtrasExtraSkills.KEEN_NOSE.get());
        // This only holds while Keen Nose's 256 sources are the last ones added to XRAY_TYPES.
        return SkillClientUtils.XRAY_TYPES.size() - 256;
    }
}
