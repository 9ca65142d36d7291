/*
 * Holds the mod's start-up entry points. init wires commands, server hooks, networking, sounds,
 * loot changes, quest loading, handlers, menus and integrations. injectInit registers mob effects,
 * items, races and skills, and clientInit adds the client-side packet receivers.
 */
package org.dorlanor.stextras.registary;

import dev.architectury.platform.Platform;

import org.dorlanor.stextras.command.BaseCommands;
import org.dorlanor.stextras.effect.skill.WispModeEffect;
import org.dorlanor.stextras.handler.HandlePrestigeListeners;
import org.dorlanor.stextras.handler.HandleSkillLock;
import org.dorlanor.stextras.handler.ServerHooks;
import org.dorlanor.stextras.integration.FTB.Quests.FTBQuestsIntegration;
import org.dorlanor.stextras.integration.lootr.LootrIntegration;
import org.dorlanor.stextras.quest.registry.QuestRegistry;
import org.dorlanor.stextras.quest.schedule.QuestScheduleService;
import org.dorlanor.stextras.registary.effects.STExtrasMobEffects;
import org.dorlanor.stextras.registary.item.STExtrasItems;
import org.dorlanor.stextras.registary.menu.STExtrasMenuTypes;
import org.dorlanor.stextras.registary.race.STExtrasRaces;
import org.dorlanor.stextras.registary.skill.STExtrasExtraSkills;
import org.dorlanor.stextras.registary.skill.STExtrasIntrinsicSkills;
import org.dorlanor.stextras.registary.skill.STExtrasUniqueSkills;
import org.dorlanor.stextras.registary.sounds.STExtrasSoundEvents;

public class STExtraRegistry {
    public static void init() {
        BaseCommands.register();
        ServerHooks.register();
        // Registers the shared and server packet handlers; the client side is added separately in
        // clientInit.
        STExtrasNet.init();
        STExtrasSoundEvents.init();
        STExtrasLootTables.init();
        QuestRegistry.registerReloadListener();
        HandlePrestigeListeners.init();
        HandleSkillLock.init();
        STExtrasMenuTypes.init();
        QuestScheduleService.initServerHooks();
        LootrIntegration.init();
        // The FTB Quests integration starts only when that mod is loaded, so its code is never
        // reached without it.
        if (Platform.isModLoaded("ftbquests")) {
            FTBQuestsIntegration.init();
        }
    }

    public static void injectInit() {
        // Mob effects come first here, ahead of the Wisp Mode server hooks and the race
        // registrations that use the WISP_MODE effect.
        STExtrasMobEffects.init();
        WispModeEffect.initServerHooks();
        STExtrasItems.init();
        STExtrasRaces.init();
        STExtrasIntrinsicSkills.init();
        STExtrasExtraSkills.init();
        STExtrasUniqueSkills.init();
    }

    public static void clientInit() {
        STExtrasNet.initClient();
    }
}
