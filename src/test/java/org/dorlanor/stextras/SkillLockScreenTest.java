/*
 * Drives Tensura's skill page and the stextras skill-lock screen through the test client. It
 * hovers and clicks at fixed offsets from each screen's gui origin and reads back tooltips, drawn
 * text, textures and chat messages. The player learns three skills at soul grade 25, which gives
 * one lock slot. Imitator is then locked, and the test checks the refusals for a costly unlock and
 * a second lock. It also checks the search filter and a paid unlock that lowers the soul grade by
 * one. The finally block undoes every change, because later tests share the same player.
 */
package org.dorlanor.stextras;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import host.GameStart;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.client.screen.AbilityCategoriesScreen;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import org.dorlanor.stextras.client.screen.STSkillLockScreen;
import org.dorlanor.stextras.mixin.access.SimpleScreenAccessor;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.junit.jupiter.api.Test;

/** The lock button on Tensura's skill page and the skill-lock screen. */
class SkillLockScreenTest {
    /**
     * Imitator and Sage are expected to show up as lockable, while Charm is learned but must not
     * be listed. Index 0, Imitator, is the one locked.
     */
    private static final List<ResourceLocation> SKILLS = List.of(ResourceLocation.parse("stextras:imitator"),
            ResourceLocation.parse("tensura:sage"), ResourceLocation.parse("tensura:charm"));

    @Test
    void lockButtonOpensTheLockScreenWhichLocksAndUnlocksSkills() throws Exception {
        GameStart game = TestGame.boot();
        Minecraft mc = game.client;
        ServerPlayer player = game.player;
        // The soul grade and magicule are saved here so the finally block can put them back.
        int soulGrade = STExtarsStorage.Player.getSoulGrade(player);
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        double magicule = existence.getMagicule();
        // Each skill is learned from a default instance, with null passed as the second argument.
        SKILLS.forEach(id -> SkillAPI.getSkillsFrom(player).learnSkill(SkillAPI.getSkillRegistry().get(id).createDefaultInstance(), null));
        game.type("/stextras player soulgrade set 25");  // level 1: one lock slot
        try {
            mc.setScreen(new AbilityCategoriesScreen(AbilityCategoriesScreen.AbilityType.SKILL));
            // Every click position is an offset from the screen's left and top edges, so the test
            // does not depend on the window size.
            int[] gui = gui(mc);
            // Hovering first checks the lock button's tooltip before the same spot is clicked.
            assertTrue(mc.renderFrame(gui[0] + 50, gui[1] + 140).tooltips.contains("Skill Lock"));
            mc.click(gui[0] + 50, gui[1] + 140);
            assertInstanceOf(STSkillLockScreen.class, mc.screen);
            // The lock screen has its own origin, so the offsets are read again after the switch.
            gui = gui(mc);
            int lockX = gui[0] + 120, unlockX = gui[0] + 185, buttonY = gui[1] + 143;

            GuiGraphics frame = mc.renderFrame(0, 0);
            assertTrue(frame.hasText("Imitator") && frame.hasText("Sage"));
            assertFalse(frame.hasText("Charm"));  // learned, but not lockable
            mc.click(gui[0] + 10, gui[1] + 52);  // Imitator
            mc.click(lockX, buttonY);
            // A tick is needed so the server handles the lock request before the locked list is
            // read.
            game.tick();
            assertEquals(List.of(SKILLS.get(0)), STExtarsStorage.Player.getLockedSkills(player));
            frame = mc.renderFrame(unlockX, buttonY);
            assertTrue(frame.textures.contains(STSkillLockScreen.LOCKED_CHAINS));
            // Only the end of the first tooltip line is checked. The whole line is the failure
            // message.
            assertTrue(frame.tooltips.get(0).endsWith("Not enough EP: 1,000 needed."), frame.tooltips.get(0));
            mc.click(unlockX, buttonY);
            // Clicking a refused unlock puts the same text in chat as the last client message.
            assertEquals("Not enough EP: 1,000 needed.", last(mc));

            mc.click(gui[0] + 10, gui[1] + 65);  // Sage: the only slot is taken
            assertEquals(List.of("No free skill lock slot."), mc.renderFrame(lockX, buttonY).tooltips);
            mc.click(lockX, buttonY);
            assertEquals("No free skill lock slot.", last(mc));

            // This click focuses the search box. Typing "imi" then leaves only Imitator, so the
            // first row again lies at the same offset.
            mc.click(gui[0] + 30, gui[1] + 32);
            mc.type("imi");
            frame = mc.renderFrame(0, 0);
            assertTrue(frame.hasText("Imitator") && !frame.hasText("Sage"));
            mc.click(gui[0] + 10, gui[1] + 52);
            // Adding 5000 magicule lifts EP above the 1,000 needed. The storage is marked dirty
            // and ticked before the unlock click.
            existence.setMagicule(magicule + 5000);
            existence.markDirty();
            game.tick();
            mc.click(unlockX, buttonY);
            game.tick();
            assertEquals(List.of(), STExtarsStorage.Player.getLockedSkills(player));
            // The unlock costs one soul grade, going from 25 to 24.
            assertEquals(24, STExtarsStorage.Player.getSoulGrade(player));
            frame = mc.renderFrame(unlockX, buttonY);
            assertFalse(frame.textures.contains(STSkillLockScreen.LOCKED_CHAINS));
            // After the unlock, the tooltip at the unlock button says the skill is not locked.
            assertTrue(frame.tooltips.get(0).endsWith("This skill is not locked."));
        } finally {
            // Cleanup runs in reverse: it closes the screen, clears locks, restores the soul
            // grade, forgets the skills, and restores magicule, with a tick to apply it.
            mc.setScreen(null);
            game.type("/stextras player locked-skills clear");
            game.type("/stextras player soulgrade set " + soulGrade);
            SKILLS.forEach(SkillAPI.getSkillsFrom(player)::forgetSkill);
            existence.setMagicule(magicule);
            existence.markDirty();
            game.tick();
        }
    }

    /**
     * The current screen is cast to the SimpleScreenAccessor mixin interface, and its {left, top}
     * pair is returned. A screen without the mixin throws ClassCastException.
     */
    static int[] gui(Minecraft mc) {
        SimpleScreenAccessor screen = (SimpleScreenAccessor) mc.screen;
        return new int[] {screen.stextras$getGuiLeft(), screen.stextras$getGuiTop()};
    }

    /**
     * Returns the newest client chat message. If there is none, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private static String last(Minecraft mc) {
        List<String> messages = mc.player.clientMessages;
        return messages.get(messages.size() - 1);
    }
}
