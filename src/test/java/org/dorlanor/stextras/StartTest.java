package org.dorlanor.stextras;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import host.GameStart;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import org.dorlanor.stextras.neoforge.StextrasNeoForge;
import org.junit.jupiter.api.Test;

/** S1: the loader constructs the mod, its setup registers everything and the console answers. */
class StartTest {
    @Test
    void startConstructsTheModAndAnswersTypedLines() throws Exception {
        GameStart game = TestGame.boot();
        assertTrue(game.loading.mods.stream().anyMatch(StextrasNeoForge.class::isInstance));
        assertTrue(BuiltInRegistries.MOB_EFFECT.containsKey(ResourceLocation.parse("stextras:wisp_mode")));
        assertTrue(BuiltInRegistries.MENU.containsKey(ResourceLocation.parse("stextras:imitator_menu")));

        List<String> unknown = game.type("/nosuchcommand");
        assertEquals("Unknown or incomplete command, see below for error", unknown.get(0));
        assertTrue(game.type("/stextras wiki").get(0).contains("FAQ"));
    }
}
