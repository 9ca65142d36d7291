/*
 * Registers every STExtras config instance with ManasCore's config registry, then arms the Tensura
 * config patcher. The general, prestige, skill-lock and patcher-state configs go first, then the
 * intrinsic, extra and unique skill configs, then the three race configs.
 */
package org.dorlanor.stextras.config;

import io.github.manasmods.manascore.config.ConfigRegistry;

import org.dorlanor.stextras.config.ability.skill.STExtrasExtraSkillConfig;
import org.dorlanor.stextras.config.ability.skill.STExtrasIntrinsicSkillConfig;
import org.dorlanor.stextras.config.ability.skill.STExtrasUniqueSkillConfig;
import org.dorlanor.stextras.config.race.KoboldConfig;
import org.dorlanor.stextras.config.race.MysticFoxConfig;
import org.dorlanor.stextras.config.race.WispfolkConfig;

public class STExtarsConfigs {

    public static void init() {
        ConfigRegistry.registerConfig(new STGeneralConfig());
        ConfigRegistry.registerConfig(new STPrestigeConfig());
        ConfigRegistry.registerConfig(new STSkillLockConfig());
        ConfigRegistry.registerConfig(new TensuraConfigPatcherStateConfig());

        ConfigRegistry.registerConfig(new STExtrasIntrinsicSkillConfig());
        ConfigRegistry.registerConfig(new STExtrasExtraSkillConfig());
        ConfigRegistry.registerConfig(new STExtrasUniqueSkillConfig());

        // Race Configs
        ConfigRegistry.registerConfig(new KoboldConfig());
        ConfigRegistry.registerConfig(new MysticFoxConfig());
        ConfigRegistry.registerConfig(new WispfolkConfig());

        // This call only registers a server-start listener. The patch itself runs later and reads
        // the patcher state config registered above, along with Tensura's own configs.
        TensuraConfigPatcher.init();
    }
}
