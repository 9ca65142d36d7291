/*
 * NeoForge entry point. The constructor runs shared initialisation and, on the client only,
 * registers two mod-bus listeners. Client setup defers Stextras.initClient and the NeoForge client
 * init onto the main thread with enqueueWork. Menu screen registration binds the imitator skill
 * menu type to ImitatorScreen.
 */
package org.dorlanor.stextras.neoforge;

import dev.architectury.utils.Env;
import dev.architectury.utils.EnvExecutor;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

import org.dorlanor.stextras.Stextras;
import org.dorlanor.stextras.client.screen.ImitatorScreen;
import org.dorlanor.stextras.registary.menu.STExtrasMenuTypes;

@Mod("stextras")
public final class StextrasNeoForge {
    public StextrasNeoForge(IEventBus modEventBus) {
        Stextras.init();
        // The nested supplier means the body, which refers to client-only event types, is only
        // evaluated when running on the client.
        EnvExecutor.runInEnv(Env.CLIENT, () -> () -> {
            modEventBus.addListener(StextrasNeoForge::onClientSetup);
            modEventBus.addListener(StextrasNeoForge::onRegisterMenuScreens);
        });
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> {
            Stextras.initClient();
            StextrasNeoForgeClient.init();
        });
    }

    private static void onRegisterMenuScreens(RegisterMenuScreensEvent event) {
        event.register(
                STExtrasMenuTypes.IMITATOR_SKILL.get(),
                (menu, inventory, title) -> new ImitatorScreen(menu, inventory, title)
        );
    }
}
