/*
 * Drives the Imitator skill through the client: the dev player learns Imitator, kills a wolf and a
 * piglin brute, presses the skill, and then works the screen by clicks and typed text at offsets
 * from the centred 233 by 140 panel. The finally block closes the screen and the container, and
 * forgets both skills so the shared player ends up without them.
 */
package org.dorlanor.stextras;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import host.GameStart;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import org.dorlanor.stextras.client.screen.ImitatorScreen;
import org.junit.jupiter.api.Test;

/** Pressing Imitator opens its screen over the killed entities; applying one learns its skills. */
class ImitatorScreenTest {
    private static final ResourceLocation IMITATOR = ResourceLocation.parse("stextras:imitator");
    private static final ResourceLocation KEEN_NOSE = ResourceLocation.parse("stextras:keen_nose");

    @Test
    void imitatorScreenListsSearchesShowsDetailsAndApplies() throws Exception {
        GameStart game = TestGame.boot();
        Minecraft mc = game.client;
        ServerPlayer player = game.player;
        SkillStorage skills = SkillAPI.getSkillsFrom(player);
        // Forgetting Keen Nose first means that its presence later can only come from imitating
        // the wolf.
        skills.forgetSkill(KEEN_NOSE);
        skills.learnSkill(SkillAPI.getSkillRegistry().get(IMITATOR).createDefaultInstance(), null);
        for (EntityType<?> type : List.of(EntityType.WOLF, EntityType.PIGLIN_BRUTE)) {
            LivingEntity entity = (LivingEntity) type.create(player.level());
            player.level().addFreshEntity(entity);
            // 100 damage from a player attack kills both entities, and these kills are what the
            // screen lists.
            entity.hurt(player.level().damageSources().playerAttack(player), 100.0F);
        }
        try {
            skills.pressSkill(IMITATOR, 0, 0);
            game.tick();
            assertInstanceOf(ImitatorScreen.class, mc.screen);
            // The panel's top-left corner sits in the middle of the screen; for a width of 427,
            // left is (427 - 233) / 2 = 97.
            int left = (mc.screen.width - 233) / 2, top = (mc.screen.height - 140) / 2;
            GuiGraphics frame = mc.renderFrame(0, 0);
            assertTrue(frame.texts.containsAll(List.of("Wolf", "Piglin Brute")), frame.texts.toString());
            // The click focuses the search field, and "wol" filters the list down to the wolf.
            mc.click(left + 20, top + 28);
            mc.type("wol");
            frame = mc.renderFrame(0, 0);
            assertTrue(frame.hasText("Wolf") && !frame.hasText("Piglin"));

            // Clicking the first list row opens the wolf's details, which include the Keen Nose
            // skill and the Imitate button.
            mc.click(left + 10, top + 45);
            frame = mc.renderFrame(0, 0);
            assertTrue(frame.texts.containsAll(List.of("Beast", "Keen Nose", "A pack", "Imitate")), frame.texts.toString());
            // Imitate learns the entity's skills and puts Imitator's mode 0 on cooldown.
            mc.click(left + 118, top + 125);
            game.tick();
            assertTrue(skills.getSkill(KEEN_NOSE).isPresent());
            assertTrue(skills.getSkill(IMITATOR).orElseThrow().onCoolDown(0));
            mc.type("e");
            // The inventory key would normally close a container screen, so this checks that the
            // typed letter is taken as search text instead.
            assertInstanceOf(ImitatorScreen.class, mc.screen, "the inventory key's letter goes into the search field");
        } finally {
            mc.setScreen(null);
            player.closeContainer();
            skills.forgetSkill(KEEN_NOSE);
            skills.forgetSkill(IMITATOR);
            game.tick();
        }
    }
}
