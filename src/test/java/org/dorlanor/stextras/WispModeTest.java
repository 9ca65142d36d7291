/*
 * Follows one player through wisp mode as the server ticks it: flight granted, fall distance
 * cleared and night vision given when it starts, a move into bedrock sent back, a stay inside
 * stone allowed, and a pop up on top when it ends. The last part logs the player out and back in
 * while still a wisp, then checks the flight goes away once the effect is removed.
 */
package org.dorlanor.stextras;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import host.GameStart;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Blocks;
import org.dorlanor.stextras.registary.effects.STExtrasMobEffects;
import org.junit.jupiter.api.Test;

/** The wisp-mode effect on a player, ticked by the server. */
class WispModeTest {
    @Test
    void wispModeFliesRefusesBlacklistedBlocksAndPopsThePlayerOutWhenItEnds() throws Exception {
        GameStart game = TestGame.boot();
        ServerLevel level = game.server.overworld();
        ServerPlayer player = new ServerPlayer(game.server, level, new GameProfile(UUID.randomUUID(), "Wisp"));
        game.server.getPlayerList().placeNewPlayer(player);
        // x 300.5 and z 300.5 centre the player on block (300, 64, 300), where the stone is placed
        // later.
        player.teleportTo(300.5, 64, 300.5);
        player.fallDistance = 7;
        // 1000 ticks at amplifier 0, with the ambient, particle and icon flags all false.
        player.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(STExtrasMobEffects.WISP_MODE), 1000, 0, false, false, false));
        game.tick();
        assertTrue(player.getAbilities().mayfly && player.getAbilities().flying);
        assertEquals(0, player.fallDistance);
        // Night vision comes with amplifier 1.
        assertEquals(1, player.getEffect(MobEffects.NIGHT_VISION).getAmplifier());

        BlockPos bedrock = new BlockPos(300, 64, 303);
        BlockPos stone = new BlockPos(300, 64, 300);
        level.setBlock(bedrock, Blocks.BEDROCK.defaultBlockState(), 3);
        level.setBlock(stone, Blocks.STONE.defaultBlockState(), 3);
        // Moves the player into the bedrock three blocks along z; after one tick the player is
        // back at the last safe spot, the starting position where stone now stands.
        player.teleportTo(300.5, 64, 303.5);
        game.tick();
        assertEquals(List.of(300.5, 64.0, 300.5), List.of(player.getX(), player.getY(), player.getZ()), "back to the last safe spot");

        game.tick();
        // A second tick inside the stone leaves the player in place at y 64.
        assertEquals(64.0, player.getY(), "stone is not blacklisted: the wisp stays inside it");
        player.removeEffect(TensuraMobEffects.getReference(STExtrasMobEffects.WISP_MODE));
        game.tick();
        // The stone fills y 64 to 65, so its top face is at 65.
        assertEquals(65.0, player.getY(), "popped out on top of the stone");
        assertFalse(player.getAbilities().mayfly || player.getAbilities().flying);
        assertFalse(player.hasEffect(MobEffects.NIGHT_VISION));
        level.removeBlock(bedrock, false);
        level.removeBlock(stone, false);

        // A logout and login while a wisp: the flight the effect gave is still taken back.
        player.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(STExtrasMobEffects.WISP_MODE), 1000, 0, false, false, false));
        game.tick();
        game.server.getPlayerList().remove(player);
        game.tick();
        // The same profile on a new ServerPlayer object joins as the returning player; the effect
        // is then removed from this new object.
        player = new ServerPlayer(game.server, level, player.getGameProfile());
        game.server.getPlayerList().placeNewPlayer(player);
        game.tick();
        player.removeEffect(TensuraMobEffects.getReference(STExtrasMobEffects.WISP_MODE));
        game.tick();
        assertFalse(player.getAbilities().mayfly || player.getAbilities().flying);
        game.server.getPlayerList().remove(player);
    }
}
