/*
 * Checks that the wisp mode effect lets a player walk through a stone wall but not through a
 * bedrock wall. The test builds two walls in front of the player and pushes the player along x,
 * first without the effect and then with it. Each time it compares the final x with the face of
 * the wall that should stop the player. The finally block clears the effect, the motion, the
 * position and both walls, so later tests in the same booted game start clean.
 */
package org.dorlanor.stextras;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.GameStart;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.dorlanor.stextras.registary.effects.STExtrasMobEffects;
import org.junit.jupiter.api.Test;

/** In wisp mode the player moves through an ordinary wall and stops at a blacklisted one. */
class PhasingTest {
    @Test
    void wispModePassesThroughStoneButNotBedrock() throws Exception {
        GameStart game = TestGame.boot();
        ServerPlayer player = game.player;
        Level level = player.level();
        Vec3 start = player.position();
        // A stone wall at x = 1002 and a bedrock wall (blacklisted by default) at x = 1005.
        wall(level, 1002, Blocks.STONE);
        wall(level, 1005, Blocks.BEDROCK);
        try {
            // The player starts at x 1000.5 and is pushed 0.25 blocks a tick toward the walls. The
            // stone block at x 1002 has its face at 1002.0, and the player is 0.6 wide, so
            // collision stops its centre at 1002 - 0.3 = 1001.7.
            player.setPos(1000.5, 100, 1000.5);
            player.setDeltaMovement(0.25, 0, 0);
            ticks(game, 12);
            assertEquals(1001.7, player.getX(), 1e-6, "without wisp mode the stone wall stops the player");

            // The effect lasts 200 ticks, which is longer than the 20 ticks run here. With it the
            // player passes the stone and is stopped by the bedrock face at 1005, that is at 1005
            // - 0.3 = 1004.7.
            player.addEffect(new MobEffectInstance(STExtrasMobEffects.WISP_MODE, 200));
            ticks(game, 20);
            assertEquals(1004.7, player.getX(), 1e-6, "through the stone, stopped at the bedrock");
        } finally {
            player.removeEffect(STExtrasMobEffects.WISP_MODE);
            player.setDeltaMovement(Vec3.ZERO);
            player.setPos(start);
            wall(level, 1002, Blocks.AIR);
            wall(level, 1005, Blocks.AIR);
            // One more tick after the cleanup, so the position and block changes are applied
            // before the next test runs.
            game.tick();
        }
    }

    /**
     * Fills two blocks, at y 100 and 101 and z 1000, so the wall covers the player's full 1.8
     * height from y 100. Flag 3 asks for neighbour updates and for the change to be sent to
     * clients.
     */
    private static void wall(Level level, int x, Block block) {
        for (int y = 100; y <= 101; y++) level.setBlock(new BlockPos(x, y, 1000), block.defaultBlockState(), 3);
    }

    private static void ticks(GameStart game, int n) {
        for (int i = 0; i < n; i++) game.tick();
    }
}
