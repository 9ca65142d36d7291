/*
 * Drives three skills through the host's skill storage on players joined to a booted game. It
 * checks what each press, hold, release and toggle leaves behind: effects, magicule, mastery,
 * cooldowns, chat messages and open menus. Each test boots through TestGame, joins its own player
 * with join, advances time with ticks, and removes that player at the end, so the next test's
 * player list does not include it.
 */
package org.dorlanor.stextras;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import host.GameStart;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.menu.SmithingBenchMenu;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import org.dorlanor.stextras.ability.skill.extra.KeenNoseSkill;
import org.dorlanor.stextras.ability.skill.unique.ImitatorSkill;
import org.dorlanor.stextras.menu.ImitatorMenu;
import org.dorlanor.stextras.registary.effects.STExtrasMobEffects;
import org.dorlanor.stextras.registary.skill.STExtrasExtraSkills;
import org.dorlanor.stextras.registary.skill.STExtrasIntrinsicSkills;
import org.dorlanor.stextras.registary.skill.STExtrasUniqueSkills;
import org.junit.jupiter.api.Test;

/** The three skills pressed, held and toggled through the host's skill keys. */
class SkillsTest {
    /**
     * Keen Nose is pressed and read by this id; the imitator test also reads it to find the skill
     * that choosing the wolf teaches.
     */
    private static final ResourceLocation KEEN_NOSE = ResourceLocation.parse("stextras:keen_nose");

    /** A fresh player (own skills, stats and effects) joined to the running game, with magicule to spend. */
    private static ServerPlayer join(GameStart game, String name) {
        // A random UUID keeps each joined player distinct, even if two tests used the same name.
        ServerPlayer player = new ServerPlayer(game.server, game.server.overworld(), new GameProfile(UUID.randomUUID(), name));
        game.server.getPlayerList().placeNewPlayer(player);
        // 1000 is the baseline the Keen Nose test subtracts the configured cost from.
        TensuraStorages.getExistenceFrom(player).setMagicule(1000);
        return player;
    }

    /**
     * Advances the server n ticks one at a time; an n of zero or less runs no tick.
     */
    private static void ticks(GameStart game, int n) {
        for (int i = 0; i < n; i++) game.tick();
    }

    @Test
    void keenNoseHeldGivesEarthenSenseDrainsAndStopsWithItsMessageAtTheLimit() throws Exception {
        GameStart game = TestGame.boot();
        ServerPlayer player = join(game, "Sniffer");
        SkillStorage skills = SkillStorage.of(player);
        skills.learnSkill(STExtrasExtraSkills.KEEN_NOSE.get());
        ManasSkillInstance nose = skills.getSkill(KEEN_NOSE).orElseThrow();

        // A press returns true when the skill starts; the mastery check below shows this first use
        // also raised mastery to 1.
        assertTrue(skills.pressSkill(KEEN_NOSE, 0, 0));
        // After 62 ticks of holding, the effect is on and the cost has been taken once, so
        // magicule reads 1000 minus magicule_cost.
        ticks(game, 62);
        assertTrue(player.hasEffect(TensuraMobEffects.getReference(STExtrasMobEffects.EARTHEN_SENSE)));
        assertEquals(1000 - KeenNoseSkill.CONFIG.magicule_cost, TensuraStorages.getExistenceFrom(player).getMagicule());
        assertEquals(1, nose.getMastery());

        // Tops the ticks up so the total since the press is hold_duration * 20 + 1, one tick past
        // the hold limit at 20 ticks a second; with a hold_duration of 10 that is 201 ticks, 139
        // of them here.
        ticks(game, KeenNoseSkill.CONFIG.hold_duration * 20 + 1 - 62);
        assertTrue(player.received.contains("Keen Nose was held too long and wore off."), player.received.toString());
        assertFalse(player.hasEffect(TensuraMobEffects.getReference(STExtrasMobEffects.EARTHEN_SENSE)));
        // Reaching the limit starts the cooldown by itself; the release that follows leaves it
        // unchanged, and a press while it runs returns false.
        assertEquals(KeenNoseSkill.CONFIG.cooldown, nose.getCoolDown(0));
        skills.releaseSkill(KEEN_NOSE, 0, 0);
        assertEquals(KeenNoseSkill.CONFIG.cooldown, nose.getCoolDown(0));
        assertFalse(skills.pressSkill(KEEN_NOSE, 0, 0));
        game.server.getPlayerList().remove(player);
    }

    @Test
    void blacksmithPressOpensTheBenchAndOnceMasteredTogglesHaste() throws Exception {
        GameStart game = TestGame.boot();
        ServerPlayer player = join(game, "Smith");
        SkillStorage skills = SkillStorage.of(player);
        skills.learnSkill(STExtrasIntrinsicSkills.BLACKSMITH.get());
        ResourceLocation id = STExtrasIntrinsicSkills.BLACKSMITH.getId();
        ManasSkillInstance smith = skills.getSkill(id).orElseThrow();

        // Toggling is refused while the skill is not yet mastered.
        assertFalse(skills.toggleSkill(id));
        // The first press opens Tensura's smithing bench, gives one mastery point and sets a
        // cooldown of 10.
        assertTrue(skills.pressSkill(id, 0, 0));
        assertInstanceOf(SmithingBenchMenu.class, player.containerMenu);
        assertEquals(1, smith.getMastery());
        assertEquals(10, smith.getCoolDown(0));

        // With mastery one below the maximum and the cooldown cleared, the next press lifts
        // mastery to the maximum (max - 1 + 1); from then on a press sets a cooldown of 5 instead
        // of 10.
        smith.setMastery(smith.getMaxMastery() - 1);
        smith.setCoolDown(0, 0);
        assertTrue(skills.pressSkill(id, 0, 0));
        assertEquals(5, smith.getCoolDown(0));
        // Runs 100 ticks, five seconds at 20 ticks a second, so the cooldown of 5 read above no
        // longer blocks the toggle.
        ticks(game, 5 * 20);
        assertTrue(skills.toggleSkill(id));
        // The tick lets the toggled skill apply Haste; amplifier 1 is Haste II.
        game.tick();
        assertEquals(1, player.getEffect(MobEffects.DIG_SPEED).getAmplifier());
        // Toggling off returns true as well, and Haste is gone without waiting for a tick.
        assertTrue(skills.toggleSkill(id));
        assertFalse(player.hasEffect(MobEffects.DIG_SPEED));
        game.server.getPlayerList().remove(player);
    }

    @Test
    void imitatorListsOnlyKilledConfiguredEntitiesAndLearnsTheChosenOnesSkills() throws Exception {
        GameStart game = TestGame.boot();
        ServerPlayer player = join(game, "Mimic");
        SkillStorage skills = SkillStorage.of(player);
        skills.learnSkill(STExtrasUniqueSkills.IMITATOR.get());
        // Both victims die from the player's attack, so both count as the player's kills; only the
        // wolf is expected in the menu, so the pig is a kill the skill does not list.
        for (EntityType<?> type : List.of(EntityType.WOLF, EntityType.PIG)) {
            // The victims are created in the overworld but never added to it before being hurt.
            LivingEntity victim = (LivingEntity) type.create(game.server.overworld());
            victim.hurt(player.level().damageSources().playerAttack(player), 1000);
        }

        assertTrue(skills.pressSkill(STExtrasUniqueSkills.IMITATOR.getId(), 0, 0));
        ImitatorMenu menu = assertInstanceOf(ImitatorMenu.class, player.containerMenu);
        assertEquals(List.of(ResourceLocation.parse("minecraft:wolf")), menu.getEntities());

        // Button 0 chooses the first listed entity, the wolf; that teaches Keen Nose tagged with
        // Source ImitatorSkill, starts Imitator's configured cooldown and closes the menu.
        assertTrue(menu.clickMenuButton(player, 0));
        assertTrue(skills.getSkill(KEEN_NOSE).orElseThrow().getTag().getString("Source").equals("ImitatorSkill"));
        assertEquals(ImitatorSkill.CONFIG.cooldown, skills.getSkill(STExtrasUniqueSkills.IMITATOR.getId()).orElseThrow().getCoolDown(0));
        assertFalse(player.containerMenu instanceof ImitatorMenu);
        game.server.getPlayerList().remove(player);
    }

}
