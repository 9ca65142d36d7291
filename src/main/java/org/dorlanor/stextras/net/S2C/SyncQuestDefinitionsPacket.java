/*
 * Sends quest definitions from server to client. sendToPlayer sends the whole registry.
 * sendReferencedToPlayer sends only the quests the player's quest storage refers to, plus every
 * race prestige quest when asked. The codec wraps the serialized list and a replace flag in a
 * single NBT compound. Depending on that flag, the client receiver queues either a full
 * replacement or a merge into QuestRegistry.INSTANCE, so a partial sync with replaceExisting true
 * leaves the client knowing only the quests that were sent.
 */
package org.dorlanor.stextras.net.S2C;

import dev.architectury.networking.NetworkManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.Stextras;
import org.dorlanor.stextras.net.STNetworkCompat;
import org.dorlanor.stextras.net.STNetworkGuards;
import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.quest.definition.QuestDefinition;
import org.dorlanor.stextras.quest.registry.QuestRegistry;
import org.dorlanor.stextras.storage.quest.ISTExtrasQuests;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;

/** S2C: sync quest definitions to client. */
public record SyncQuestDefinitionsPacket(List<QuestDefinition> quests, boolean replaceExisting) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SyncQuestDefinitionsPacket> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("stextras", "sync_quest_defs"));

    /**
     * Definitions travel as NBT through QuestDefinition.toNbt and fromNbt, under "list", with the
     * flag under "replace"; both keys must match between encoder and decoder.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncQuestDefinitionsPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                ListTag list = new ListTag();
                for (QuestDefinition q : packet.quests) list.add(q.toNbt());
                CompoundTag wrapper = new CompoundTag();
                wrapper.put("list", list);
                wrapper.putBoolean("replace", packet.replaceExisting());
                buf.writeNbt(wrapper);
            },
            (buf) -> {
                CompoundTag wrapper = buf.readNbt();
                // Entries that are not compounds are not returned.
                ListTag list = wrapper.getList("list", Tag.TAG_COMPOUND);
                List<QuestDefinition> quests = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    quests.add(QuestDefinition.fromNbt(list.getCompound(i)));
                }
                // An absent "replace" key reads as false, so the client merges.
                return new SyncQuestDefinitionsPacket(quests, wrapper.getBoolean("replace"));
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void registerCommon() {
        STNetworkCompat.registerS2CType(TYPE, STREAM_CODEC);
    }

    public static void registerClient() {
        NetworkManager.registerReceiver(NetworkManager.s2c(), TYPE, STREAM_CODEC, (payload, context) -> {
            context.queue(() -> {
                // Replacing discards every client definition that is not in this packet, while
                // merging keeps them.
                if (payload.replaceExisting()) {
                    QuestRegistry.INSTANCE.setQuestsOnClient(payload.quests());
                } else {
                    QuestRegistry.INSTANCE.mergeQuestsOnClient(payload.quests());
                }
            });
        });
    }

    public static void sendToPlayer(ServerPlayer player) {
        // The registry contents are copied into a new list, so the packet holds its own list.
        List<QuestDefinition> allQuests = new ArrayList<>(QuestRegistry.INSTANCE.all());
        NetworkManager.sendToPlayer(player, new SyncQuestDefinitionsPacket(allQuests, true));
    }

    /**
     * Sync only quests referenced by the player's current quest state.
     */
    public static void sendReferencedToPlayer(ServerPlayer player, boolean includeAllRaceQuests) {
        // This overload always replaces the client's definitions.
        sendReferencedToPlayer(player, includeAllRaceQuests, true);
    }

    public static void sendReferencedToPlayer(ServerPlayer player, boolean includeAllRaceQuests, boolean replaceExisting) {
        if (!STNetworkGuards.canSendTo(player)) {
            Stextras.LOGGER.warn("[NETWORK_GUARD] Skipped SyncQuestDefinitionsPacket payload because player cannot receive packets | player={}", STNetworkGuards.playerName(player));
            return;
        }
        List<QuestDefinition> quests = collectReferencedQuests(player, includeAllRaceQuests);
        NetworkManager.sendToPlayer(player, new SyncQuestDefinitionsPacket(quests, replaceExisting));
    }

    private static List<QuestDefinition> collectReferencedQuests(ServerPlayer player, boolean includeAllRaceQuests) {
        // The set removes ids that turn up in more than one state or category, so a quest that is
        // both active and in progress is sent once.
        Set<ResourceLocation> ids = new LinkedHashSet<>();

        if (player instanceof ISTExtrasQuests questsAccess) {
            STExtrasQuestStorage store = questsAccess.stextras$getQuests();
            for (QuestCategory category : QuestCategory.values()) {
                // Active, completed and in-progress ids from every category are gathered, so the
                // client can resolve each quest the player's state names.
                ids.addAll(store.active(category));
                ids.addAll(store.completed(category));
                ids.addAll(store.progressMap(category).keySet());
            }
        }

        // Optionally include every race prestige quest
        if (includeAllRaceQuests) {
            for (QuestDefinition quest : QuestRegistry.INSTANCE.byCategory(QuestCategory.RACE_PRESTIGE)) {
                if (quest != null && quest.id != null) {
                    ids.add(quest.id);
                }
            }
        }

        List<QuestDefinition> quests = new ArrayList<>(ids.size());
        // Ids are sorted by their string form to give a fixed order, for example stextras:b and
        // stextras:a are sent as stextras:a then stextras:b. Ids that the registry no longer
        // resolves map to null and are dropped.
        ids.stream()
                .sorted(Comparator.comparing(ResourceLocation::toString))
                .map(QuestRegistry.INSTANCE::byId)
                .filter(Objects::nonNull)
                .forEach(quests::add);
        return quests;
    }
}
