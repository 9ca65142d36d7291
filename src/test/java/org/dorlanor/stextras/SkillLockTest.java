/*
 * Sends the client's lock and unlock packets, then ticks once so the server handles them. It
 * checks the player storage, the client's copy of the locks, and how a character reset treats
 * locked skills. It also covers the costs and refusals of unlocking, keeping a locked skill out of
 * the unique roll, and that Tensura's own lock rule stays at zero. Finally it checks that a locked
 * skill is granted on joining. Every test works on the player from TestGame.boot(), so the
 * after-each hook clears locks, admin locks, the three skills and the soul grade. Without it, one
 * test's state would carry into the next.
 */
package org.dorlanor.stextras;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import host.GameStart;
import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.config.ReincarnationConfig;
import io.github.manasmods.tensura.menu.ReincarnationMenu;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.storage.player.TensuraPlayerStorage;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import org.dorlanor.stextras.net.C2S.SkillLockPacket;
import org.dorlanor.stextras.net.C2S.SkillUnlockPacket;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Lock and unlock requests from the client's skill-lock screen, and what a lock does. */
class SkillLockTest {
    /**
     * Chosen One is taken from the unique-skill registry entry, while the two stextras ids are
     * parsed from text.
     */
    private static final ResourceLocation CHOSEN_ONE = UniqueSkills.CHOSEN_ONE.getId();
    private static final ResourceLocation KEEN_NOSE = ResourceLocation.parse("stextras:keen_nose");
    private static final ResourceLocation BLACKSMITH = ResourceLocation.parse("stextras:blacksmith");

    @AfterEach
    void clearLocks() throws Exception {
        ServerPlayer player = TestGame.boot().player;
        STExtarsStorage.player(player).clearLockedSkills();
        STExtarsStorage.player(player).clearAdminLockedSkills();
        SkillAPI.getSkillsFrom(player).forgetSkill(CHOSEN_ONE);
        SkillAPI.getSkillsFrom(player).forgetSkill(KEEN_NOSE);
        SkillAPI.getSkillsFrom(player).forgetSkill(BLACKSMITH);
        // Soul grade 0 is level 0, which has no lock slot, so each test starts unable to lock
        // anything.
        STExtarsStorage.Player.setSoulGrade(player, 0);
    }

    @Test
    void lockedSkillSurvivesAResetAndUnlockingPaysItsCosts() throws Exception {
        GameStart game = TestGame.boot();
        ServerPlayer player = game.player;
        SkillStorage skills = SkillAPI.getSkillsFrom(player);
        skills.learnSkill(UniqueSkills.CHOSEN_ONE.get());
        skills.getSkill(CHOSEN_ONE).orElseThrow().setMastery(40);
        // The grade that reaches level 1 is kept here, because the unlock check later expects
        // exactly one less.
        int grade = STExtarsStorage.Player.getSoulGradeRequiredForLevel(1);
        STExtarsStorage.Player.setSoulGrade(player, grade); // level 1: one lock

        SkillLockPacket.sendToServer(CHOSEN_ONE);
        game.tick();
        assertTrue(STExtarsStorage.Player.isSkillLocked(player, CHOSEN_ONE));
        // The no-argument getLockedSkills reads the client side, so this shows the lock reached
        // the client and not only the server.
        assertTrue(STExtarsStorage.Player.getLockedSkills().contains(CHOSEN_ONE), "the client sees the lock");

        ReincarnationMenu.resetCharacter(player);
        // The menu is closed without choosing anything. Mastery 40 keeps 15%: 40 × 0.15 = 6.0.
        player.closeContainer();
        // Kept through the reset; an unmastered skill at soul grade level 1 loses 85% of its mastery.
        assertEquals(6.0, skills.getSkill(CHOSEN_ONE).orElseThrow().getMastery(), 1e-4);

        IExistence existence = TensuraStorages.getExistenceFrom(player);
        // EP is magicule plus aura, so 800 + 400 = 1200, which meets the 1000 needed. Magicule 800
        // also covers the 500 cost.
        existence.setMagicule(800);
        existence.setAura(400);
        SkillUnlockPacket.sendToServer(CHOSEN_ONE);
        game.tick();
        assertFalse(STExtarsStorage.Player.isSkillLocked(player, CHOSEN_ONE));
        assertEquals(grade - 1, STExtarsStorage.Player.getSoulGrade(player));
        // The 500 magicule is paid: 800 − 500 = 300. One soul grade is paid as well.
        assertEquals(300, existence.getMagicule(), 1e-9);
    }

    @Test
    void lockedSkillWithResetDataIsLearnedAgainAfterTheReset() throws Exception {
        GameStart game = TestGame.boot();
        ServerPlayer player = game.player;
        // The configured list is saved so it can be restored, and only Blacksmith is set for this
        // test.
        List<String> resetSkills = STExtarsStorage.Player.CONFIG_SKILL_LOCK.RestSkillDataSkill;
        STExtarsStorage.Player.CONFIG_SKILL_LOCK.RestSkillDataSkill = List.of(BLACKSMITH.toString());
        try {
            SkillStorage skills = SkillAPI.getSkillsFrom(player);
            skills.learnSkill(SkillAPI.getSkillRegistry().get(BLACKSMITH));
            skills.getSkill(BLACKSMITH).orElseThrow().setMastery(40);
            STExtarsStorage.Player.setSoulGrade(player, STExtarsStorage.Player.getSoulGradeRequiredForLevel(1));
            lock(game, BLACKSMITH);

            ReincarnationMenu.resetCharacter(player);
            // This clicks button 0 of the menu the reset opened, using the container id of the
            // player's current menu. The mastery works out as 40 × 0.15 = 6.0.
            game.client.gameMode.handleInventoryButtonClick(player.containerMenu.containerId, 0);
            // Removed by the reset, then learned again with 85% of its mastery lost at level 1.
            assertEquals(6.0, skills.getSkill(BLACKSMITH).orElseThrow().getMastery(), 1e-4);
        } finally {
            // The shared config list is restored even if an assertion fails.
            STExtarsStorage.Player.CONFIG_SKILL_LOCK.RestSkillDataSkill = resetSkills;
        }
    }

    @Test
    void lockAndUnlockRefusals() throws Exception {
        GameStart game = TestGame.boot();
        ServerPlayer player = game.player;
        IExistence existence = TensuraStorages.getExistenceFrom(player);

        // Level 0 has no lock slot; a skill outside validSkillsTOLock is never lockable.
        lock(game, CHOSEN_ONE);
        // Level 1 gives one slot, so the not_lockable id can only be refused because it is not a
        // valid skill to lock.
        STExtarsStorage.Player.setSoulGrade(player, STExtarsStorage.Player.getSoulGradeRequiredForLevel(1));
        lock(game, ResourceLocation.parse("stextras:not_lockable"));
        assertEquals(List.of(), STExtarsStorage.Player.getLockedSkills(player));
        // One slot at level 1: the second lock is refused.
        lock(game, CHOSEN_ONE);
        // The slot is already taken by Chosen One, so Keen Nose is refused.
        lock(game, KEEN_NOSE);
        assertEquals(List.of(CHOSEN_ONE), STExtarsStorage.Player.getLockedSkills(player));

        // Unlocking needs 1000 EP, 1 soul grade and 500 magicule; short of any, nothing is paid.
        int grade = STExtarsStorage.Player.getSoulGrade(player);
        // Aura 0 plus magicule 999 gives EP 999, one short of 1000.
        existence.setAura(0);
        existence.setMagicule(999);
        unlock(game, CHOSEN_ONE); // EP 999
        // Aura 1000 plus magicule 499 gives EP 1499, which is enough, but 499 is below the 500
        // magicule cost.
        existence.setAura(1000);
        existence.setMagicule(499);
        unlock(game, CHOSEN_ONE); // magicule 499
        // Now EP is 1600 and magicule 600, so only the missing soul grade blocks the unlock.
        existence.setMagicule(600);
        STExtarsStorage.Player.setSoulGrade(player, 0);
        unlock(game, CHOSEN_ONE); // soul grade 0
        assertEquals(List.of(CHOSEN_ONE), STExtarsStorage.Player.getLockedSkills(player));
        // Magicule is still 600 after three refusals, so a refused unlock takes nothing.
        assertEquals(600, existence.getMagicule(), 1e-9);
        // An admin lock is never undone from the screen.
        STExtarsStorage.Player.setSoulGrade(player, grade);
        // All costs can be paid now, with EP 1600, magicule 600 and the grade restored, so the
        // admin lock alone blocks the unlock.
        STExtarsStorage.player(player).addAdminLockedSkill(CHOSEN_ONE);
        unlock(game, CHOSEN_ONE);
        assertEquals(List.of(CHOSEN_ONE), STExtarsStorage.Player.getLockedSkills(player));
        assertEquals(grade, STExtarsStorage.Player.getSoulGrade(player));

        // A mastered locked skill keeps more on removal: 65% lost at level 1.
        STExtarsStorage.player(player).clearAdminLockedSkills();
        SkillAPI.getSkillsFrom(player).learnSkill(UniqueSkills.CHOSEN_ONE.get());
        SkillAPI.getSkillsFrom(player).getSkill(CHOSEN_ONE).orElseThrow().setMastery(100);
        // forgetSkill must return false for the locked skill, so the skill stays. Mastery 100
        // keeps 35%: 100 × 0.35 = 35.0.
        assertFalse(SkillAPI.getSkillsFrom(player).forgetSkill(CHOSEN_ONE));
        assertEquals(35.0, SkillAPI.getSkillsFrom(player).getSkill(CHOSEN_ONE).orElseThrow().getMastery(), 1e-4);
    }

    @Test
    void lockedSkillLeavesTheUniqueRollAndTensuraLocksStayOff() throws Exception {
        GameStart game = TestGame.boot();
        ServerPlayer player = game.player;
        STExtarsStorage.Player.setSoulGrade(player, STExtarsStorage.Player.getSoulGradeRequiredForLevel(1));
        lock(game, CHOSEN_ONE);
        // Enough rolls for every unique skill, so only the lock keeps Chosen One out.
        ReincarnationConfig config = ConfigRegistry.getConfig(ReincarnationConfig.class);
        // The configured roll count is saved so it can be restored in finally.
        int rolls = config.Skills.uniqueSkills;
        int uniques = 0;
        // Counts the registry skills that are Tensura Skills of type UNIQUE.
        for (ManasSkill skill : SkillAPI.getSkillRegistry()) {
            if (skill instanceof Skill s && s.getType() == Skill.SkillType.UNIQUE) uniques++;
        }
        // With one roll per unique skill, every unique that can be rolled would be granted.
        config.Skills.uniqueSkills = uniques;
        try {
            ReincarnationMenu.resetCharacter(player);
            // The first menu button is clicked and the game ticked, so the reset's skill roll runs
            // inside the try.
            game.client.gameMode.handleInventoryButtonClick(player.containerMenu.containerId, 0);
            game.tick();
        } finally {
            config.Skills.uniqueSkills = rolls;
        }
        assertTrue(SkillAPI.getSkillsFrom(player).getSkill(CHOSEN_ONE).isEmpty());

        // Tensura's own skill lock: the rule reads 0 whatever /gamerule is given, and its lock list stays empty.
        assertEquals(List.of("Gamerule tensuraResetPerSkillLock is now set to: 0"), game.type("/gamerule tensuraResetPerSkillLock 4"));
        assertEquals(List.of("Gamerule tensuraResetPerSkillLock is currently set to: 0"), game.type("/gamerule tensuraResetPerSkillLock"));
        TensuraPlayerStorage tensura = TensuraStorages.getPlayerStorageFrom(player);
        // Bonus slots and added locks on Tensura's storage must both read back empty.
        tensura.setBonusSkillLock(2);
        tensura.addLockedSkill(CHOSEN_ONE);
        assertEquals(0, tensura.getBonusSkillLock());
        assertEquals(List.of(), tensura.getLockedSkills());
    }

    @Test
    void aLockedSkillTheJoiningPlayerLacksIsGranted() throws Exception {
        GameStart game = TestGame.boot();
        // The skill is forgotten first so the join has something to grant.
        SkillAPI.getSkillsFrom(game.player).forgetSkill(KEEN_NOSE);
        // The lock is written straight to the storage without a packet or slot check.
        STExtarsStorage.Player.lockSkill(game.player, KEEN_NOSE);
        game.stopServer();
        // Restarting the server makes game.player join again, and that join must grant Keen Nose.
        game.startServer();
        assertTrue(SkillAPI.getSkillsFrom(game.player).getSkill(KEEN_NOSE).isPresent());
    }

    /**
     * The packet is sent and a single tick runs. Every test expects the server to have handled it
     * by then.
     */
    private static void lock(GameStart game, ResourceLocation id) {
        SkillLockPacket.sendToServer(id);
        game.tick();
    }

    /**
     * Unlock works the same way: one packet, then one tick before the caller checks the result.
     */
    private static void unlock(GameStart game, ResourceLocation id) {
        SkillUnlockPacket.sendToServer(id);
        game.tick();
    }
}
