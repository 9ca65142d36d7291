/*
 * One-time client setup guarded by a static flag: the first init call loads the client config and
 * then runs the registry's client initialisation, and later calls return at once.
 */
package org.dorlanor.stextras.client;

import net.minecraft.client.Minecraft;

import org.dorlanor.stextras.client.config.STExtrasClientConfig;
import org.dorlanor.stextras.registary.STExtraRegistry;

public final class StextrasClient {
    private static boolean initialized;

    public static void init() {
        if (initialized) {
            return;
        }

        initialized = true;
        STExtrasClientConfig.init(Minecraft.getInstance());
        STExtraRegistry.clientInit();
    }

    private StextrasClient() {
    }
}
