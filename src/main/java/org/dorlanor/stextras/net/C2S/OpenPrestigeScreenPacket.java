/*
 * Handles a client's empty request to open the prestige screen by sending back, on the server
 * thread, a fresh snapshot of the data that screen reads. That snapshot is player storage, the
 * quest state with race and soul grade data, and the boss kill count. The client calls
 * sendToServer. The receiver registered by registerServer resolves the sending ServerPlayer and
 * queues the work. Once everything has been sent, it clears the quest store's dirty flag.
 */
package org.dorlanor.stextras.net.C2S;

import dev.architectury.networking.NetworkManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.net.S2C.STExtrasBossKillsSync;
import org.dorlanor.stextras.net.S2C.STExtrasPlayerStorageSync;
import org.dorlanor.stextras.net.STExtrasQuestSync;
import org.dorlanor.stextras.quest.assignment.RepeatableQuestService;
import org.dorlanor.stextras.storage.quest.ISTExtrasQuests;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;
import org.dorlanor.stextras.utils.PrestigeUtils;

public record OpenPrestigeScreenPacket() implements CustomPacketPayload {

    public static final Type<OpenPrestigeScreenPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("stextras", "open_prestige_screen"));
    /**
     * The payload has no fields. The encoder writes nothing, and the decoder ignores the buffer
     * and builds a new empty instance.
     */
    public static final StreamCodec<FriendlyByteBuf, OpenPrestigeScreenPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> {},
                    buf -> new OpenPrestigeScreenPacket()
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Left empty because this class only registers a receiver on the server side.
     */
    public static void registerCommon() {}

    public static void registerServer() {
        NetworkManager.registerReceiver(
                NetworkManager.c2s(),
                TYPE,
                STREAM_CODEC,
                (payload, context) -> {
                    // Drops the request when the context's player is not a ServerPlayer, which
                    // includes a null player.
                    if (!(context.getPlayer() instanceof ServerPlayer player)) {
                        return;
                    }
                    context.queue(() -> {
                        // Player storage is read on the server thread, like the quests below.
                        STExtrasPlayerStorageSync.sync(player);
                        // Make sure repeatable quests are applied before syncing
                        RepeatableQuestService.ensureRepeatablesApplied(player);

                        // The player object is cast to ISTExtrasQuests, so it must implement that
                        // interface. The store is fetched after ensureRepeatablesApplied, so toNet
                        // already includes the repeatable quests just applied.
                        STExtrasQuestStorage store = ((ISTExtrasQuests) player).stextras$getQuests();

                        STExtrasQuestSync.sendWithRaceIds(player, store.toNet());
                        STExtrasBossKillsSync.sendTo(
                                player,
                                PrestigeUtils.getBossKillCount(player)
                        );
                        // Runs only after both sends have been issued, which marks the store's
                        // current contents as already delivered.
                        store.clearDirty();
                    });
                }
        );
    }

    public static void sendToServer() {
        NetworkManager.sendToServer(new OpenPrestigeScreenPacket());
    }
}
