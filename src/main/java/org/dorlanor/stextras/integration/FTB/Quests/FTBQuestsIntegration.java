/*
 * Registers the FTB Quests task types, reward types and event listeners once; later calls return
 * immediately.
 */
package org.dorlanor.stextras.integration.FTB.Quests;

public final class FTBQuestsIntegration {
	private static boolean initialized;

	private FTBQuestsIntegration() {
	}

	public static void init() {
		if (initialized) {
			return;
		}
		initialized = true;
		STExtrasTaskTypes.init();
		STExtrasRewardTypes.init();
		FTBQuestsEventBridge.init();
	}
}
