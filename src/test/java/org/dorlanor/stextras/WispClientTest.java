/*
 * Puts the player in wisp mode on both server and client inside a stone cube far from spawn, then
 * checks client rendering counters and claim-based phasing. Setup saves both players' positions,
 * fills the cube, adds the effect on each side and moves both to CENTRE; teardown clears the cube,
 * removes the effect, ticks, and moves them back.
 */
package org.dorlanor.stextras;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import com.mojang.blaze3d.vertex.BufferUploader;
import dev.architectury.platform.Platform;
import host.GameStart;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ScreenEffectRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import org.dorlanor.stextras.registary.effects.STExtrasMobEffects;
import org.dorlanor.stextras.support.PlayerPhasingHooks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import xaero.pac.common.server.api.OpenPACServerAPI;

/** The wisp radar and blackout on the client, and claims refusing wisp phasing. */
class WispClientTest {
    /**
     * Far from spawn so no other blocks or claims lie near the cube.
     */
    private static final BlockPos CENTRE = new BlockPos(1000, 100, 1000);
    private GameStart game;
    private Holder<MobEffect> wisp;
    private Minecraft mc;
    private Vec3 serverPos;
    private Vec3 clientPos;

    /** The player in wisp mode (on both sides), standing inside a stone block far from everything else. */
    @BeforeEach
    void insideStone() throws Exception {
        game = TestGame.boot();
        mc = game.client;
        wisp = BuiltInRegistries.MOB_EFFECT.wrapAsHolder(STExtrasMobEffects.WISP_MODE.get());
        serverPos = game.player.position();
        clientPos = mc.player.position();
        fill(Blocks.STONE.defaultBlockState());
        for (Player player : List.of(game.player, mc.player)) {
            // 2000 ticks outlasts each test; teardown removes the effect itself.
            player.addEffect(new MobEffectInstance(wisp, 2000));
            // Adding 0.5 on x and z centres the player on the block, and y is its floor, so the
            // player stands inside the stone at CENTRE.
            player.setPos(CENTRE.getX() + 0.5, CENTRE.getY(), CENTRE.getZ() + 0.5);
        }
    }

    @AfterEach
    void out() {
        fill(Blocks.AIR.defaultBlockState());
        for (Player player : List.of(game.player, mc.player)) {
            player.removeEffect(wisp);
        }
        game.tick();
        game.player.setPos(serverPos);
        mc.player.setPos(clientPos);
    }

    @Test
    void radarAndBlackoutDrawOnlyInsideBlocks() {
        // Both counters are read before rendering and only their change is compared.
        int draws = BufferUploader.drawCount;
        int passes = ScreenEffectRenderer.overlayPasses;
        mc.renderFrame(0, 0);
        // The radar's outline batch and the black quad; the game's own overlays are replaced.
        assertEquals(draws + 2, BufferUploader.drawCount);
        assertEquals(passes, ScreenEffectRenderer.overlayPasses);

        // Twenty blocks up is above the cube's top layer at CENTRE.y + 3, so the client player is
        // in open air.
        mc.player.setPos(CENTRE.getX() + 0.5, CENTRE.getY() + 20, CENTRE.getZ() + 0.5);
        mc.renderFrame(0, 0);
        // This frame adds no draws (the count stays at +2 from the first frame) and runs one of
        // the game's own overlay passes.
        assertEquals(draws + 2, BufferUploader.drawCount);
        assertEquals(passes + 1, ScreenEffectRenderer.overlayPasses);
    }

    @Test
    void aClaimThePlayerMayNotEnterRefusesPhasingOnBothSides() {
        OpenPACServerAPI.ClaimsManager claims = OpenPACServerAPI.get(game.server).getServerClaimsManager();
        ResourceLocation dimension = game.player.level().dimension().location();
        // Shifting right by 4 turns block into chunk coordinates: 1000 >> 4 = 62 on both axes.
        int chunkX = CENTRE.getX() >> 4, chunkZ = CENTRE.getZ() >> 4;
        Platform.LOADED_MODS.add("openpartiesandclaims");
        try {
            // A claim by a random UUID belongs to someone else, so phasing is refused on both
            // sides.
            claims.claim(dimension, chunkX, chunkZ, UUID.randomUUID());
            assertFalse(PlayerPhasingHooks.canPhase(game.player));
            assertFalse(PlayerPhasingHooks.canPhase(mc.player));
            // Claiming the same chunk for the player makes phasing allowed on both sides.
            claims.claim(dimension, chunkX, chunkZ, game.player.getUUID());
            assertTrue(PlayerPhasingHooks.canPhase(game.player));
            assertTrue(PlayerPhasingHooks.canPhase(mc.player));
        } finally {
            claims.unclaim(dimension, chunkX, chunkZ);
            Platform.LOADED_MODS.remove("openpartiesandclaims");
        }
    }

    /**
     * Sets every block from -2 to 2 on x and z and -2 to 3 on y around CENTRE, 5 * 6 * 5 = 150
     * blocks; flag 3 updates neighbours and sends the change to clients, so the client sees the
     * stone.
     */
    private void fill(BlockState state) {
        for (int x = -2; x <= 2; x++) {
            for (int y = -2; y <= 3; y++) {
                for (int z = -2; z <= 2; z++) {
                    game.player.level().setBlock(CENTRE.offset(x, y, z), state, 3);
                }
            }
        }
    }
}
