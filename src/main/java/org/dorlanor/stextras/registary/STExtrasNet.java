/*
 * Registers each of the mod's packet types. init handles common registration and the server
 * receivers for the client-to-server screen and skill lock packets, and initClient adds receivers
 * for the server-to-client sync packets and the version check.
 */
package org.dorlanor.stextras.registary;

import org.dorlanor.stextras.net.C2S.OpenPrestigeScreenPacket;
import org.dorlanor.stextras.net.C2S.OpenSkillLockScreenPacket;
import org.dorlanor.stextras.net.C2S.SkillLockPacket;
import org.dorlanor.stextras.net.C2S.SkillUnlockPacket;
import org.dorlanor.stextras.net.S2C.STExtrasBossKillsSync;
import org.dorlanor.stextras.net.S2C.STExtrasPlayerStorageSync;
import org.dorlanor.stextras.net.S2C.SyncQuestDefinitionsPacket;
import org.dorlanor.stextras.net.STExtrasQuestSync;
import org.dorlanor.stextras.utils.VersionControl;

public final class STExtrasNet {
    private STExtrasNet() {
    }

    public static void init() {
        STExtrasQuestSync.registerCommon();
        STExtrasPlayerStorageSync.registerCommon();
        STExtrasBossKillsSync.registerCommon();
        // Each client-to-server packet pairs registerCommon with registerServer here and gets no
        // client registration.
        OpenPrestigeScreenPacket.registerCommon();
        OpenPrestigeScreenPacket.registerServer();
        OpenSkillLockScreenPacket.registerCommon();
        OpenSkillLockScreenPacket.registerServer();
        SkillLockPacket.registerCommon();
        SkillLockPacket.registerServer();
        SkillUnlockPacket.registerCommon();
        SkillUnlockPacket.registerServer();
        SyncQuestDefinitionsPacket.registerCommon();
        VersionControl.registerCommon();
    }

    /**
     * Called from STExtraRegistry.clientInit; only the sync packets and VersionControl get client
     * receivers.
     */
    public static void initClient() {
        STExtrasQuestSync.registerClient();
        STExtrasPlayerStorageSync.registerClient();
        STExtrasBossKillsSync.registerClient();
        SyncQuestDefinitionsPacket.registerClient();
        VersionControl.registerClient();
    }
}
