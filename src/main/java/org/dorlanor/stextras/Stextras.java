package org.dorlanor.stextras;

import org.dorlanor.stextras.client.StextrasClient;
import org.dorlanor.stextras.config.STExtarsConfigs;
import org.dorlanor.stextras.registary.STExtraRegistry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common entry point shared by the loaders.
 */
public final class Stextras {
    /**
     * One shared logger named "stextras", used across the mod for warnings and errors.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger("stextras");

    /**
     * Configs come first, because registry entries read them when their classes load; effects and
     * races are injected before the rest of the registry work.
     */
    public static void init() {
        STExtarsConfigs.init();
        STExtraRegistry.injectInit();
        STExtraRegistry.init();
    }

    /**
     * Runs on the client thread after setup.
     */
    public static void initClient() {
        StextrasClient.init();
    }

    /**
     * Holds only static entry points, so it is never instantiated.
     */
    private Stextras() {
    }
}
