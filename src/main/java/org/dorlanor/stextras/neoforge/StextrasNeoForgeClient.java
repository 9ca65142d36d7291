package org.dorlanor.stextras.neoforge;

import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.dorlanor.stextras.client.render.WispRadarRenderer;

/**
 * NeoForge-only client hooks, registered on the client thread after common client init.
 */
public final class StextrasNeoForgeClient {
    public static void init() {
        // The radar draws once per frame, after the level's translucent blocks.
        NeoForge.EVENT_BUS.addListener((RenderLevelStageEvent event) -> {
            if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
                WispRadarRenderer.renderRadar(event.getCamera());
            }
        });
    }

    private StextrasNeoForgeClient() {
    }
}
