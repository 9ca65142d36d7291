/*
 * Boots the game and checks that the loader built the mod's NeoForge entry class and that setup
 * put its wisp_mode effect and imitator_menu menu into the vanilla registries.
 */
package org.dorlanor.stextras;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.GameStart;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import org.dorlanor.stextras.neoforge.StextrasNeoForge;
import org.junit.jupiter.api.Test;

/** The loader constructs the mod and its setup registers everything. */
class StartTest {
    @Test
    void startConstructsTheModAndRegistersItsEntries() throws Exception {
        GameStart game = TestGame.boot();
        // The loaded mods are held as objects, so the entry class is found by type.
        assertTrue(game.loading.mods.stream().anyMatch(StextrasNeoForge.class::isInstance));
        assertTrue(BuiltInRegistries.MOB_EFFECT.containsKey(ResourceLocation.parse("stextras:wisp_mode")));
        assertTrue(BuiltInRegistries.MENU.containsKey(ResourceLocation.parse("stextras:imitator_menu")));
    }
}
