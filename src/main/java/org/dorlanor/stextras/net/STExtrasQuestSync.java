/*
 * Carries a player's quest state from server to client as one NBT compound. It can be extended
 * with race ids, race-to-quest lists and soul grade thresholds. On the server, toClientPayload
 * copies only the client-relevant keys out of the store's NBT, and attachRaceData adds the race
 * and soul grade sections. The send methods push referenced quest definitions through
 * SyncQuestDefinitionsPacket before the quest payload itself, and skip the payload if the player
 * can no longer receive packets. On the client, the receiver passes the whole tag to the local
 * player's client quest store and applies each extra section only when it parsed to something
 * non-empty.
 */
package org.dorlanor.stextras.net;

import dev.architectury.networking.NetworkManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.Stextras;
import org.dorlanor.stextras.net.S2C.SyncQuestDefinitionsPacket;
import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.quest.definition.QuestDefinition;
import org.dorlanor.stextras.quest.registry.QuestRegistry;
import org.dorlanor.stextras.quest.registry.RacePrestigeMetadataRegistry;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.storage.quest.client.ClientSTExtrasQuests;

/**
 * S->C quest sync payload.
 * Carries all quest categories, plus optional race and soul grade data, in one packet.
 */
public record STExtrasQuestSync(CompoundTag data) implements CustomPacketPayload {

    /**
     * Channel id for this payload. The client and the server must register the same id.
     */
    public static final Type<STExtrasQuestSync> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("stextras", "sync_quests"));
    /**
     * Keys of the optional sections added by attachRaceData. The client-side readers look for
     * these same names.
     */
    private static final String KEY_RACE_IDS = "race_ids";
    private static final String KEY_RACE_QUESTS = "race_quests";
    private static final String KEY_SOUL_GRADE_LEVELS = "soul_grade_levels";

    /**
     * The compound is written whole with writeNbt and read back with readNbt, so the wire form is
     * just the tag.
     */
    public static final StreamCodec<FriendlyByteBuf, STExtrasQuestSync> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> buf.writeNbt(p.data()),
                    buf -> new STExtrasQuestSync(buf.readNbt())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Registers the payload type through STNetworkCompat, so the codec is known on whichever side
     * this runs.
     */
    public static void registerCommon() {
        STNetworkCompat.registerS2CType(TYPE, STREAM_CODEC);
    }

    public static void registerClient() {
        NetworkManager.registerReceiver(NetworkManager.s2c(), TYPE, STREAM_CODEC, (payload, context) -> {
            CompoundTag nbt = payload.data();
            // Queued onto the client thread because the work touches the local player and shared
            // storage.
            context.queue(() -> {
                LocalPlayer player = Minecraft.getInstance().player;
                // If the local player is absent or does not implement ClientSTExtrasQuests, the
                // quest part is skipped. The race and soul grade sections below are still applied.
                if (player instanceof ClientSTExtrasQuests access) {
                    access.stextras$clientQuests().fromNet(nbt);
                }
                Set<ResourceLocation> ids = readRaceIds(nbt);
                // Sections absent from the tag parse as empty and are not applied. A plain sendTo
                // sync therefore leaves previously received race ids, race quests and soul grade
                // levels untouched.
                if (!ids.isEmpty()) {
                    STExtarsStorage.Quests.acceptRaceIdsSync(ids);
                }
                Map<ResourceLocation, List<ResourceLocation>> raceQuests = readRaceQuests(nbt);
                if (!raceQuests.isEmpty()) {
                    STExtarsStorage.Quests.acceptRaceQuestsSync(raceQuests);
                }
                List<Integer> levels = readSoulGradeLevels(nbt);
                if (!levels.isEmpty()) {
                    STExtarsStorage.Player.acceptSoulGradeLevelSync(levels);
                }
            });
        });
    }

    /**
     * Sends quest state only, without race data. It passes false for both flags to
     * sendReferencedToPlayer, whereas the race-data senders pass true.
     */
    public static void sendTo(ServerPlayer player, CompoundTag nbt) {
        CompoundTag payload = toClientPayload(nbt);
        // Definitions are sent first, ahead of the quest payload that refers to them.
        SyncQuestDefinitionsPacket.sendReferencedToPlayer(player, false, false);
        sendPayload(player, payload);
    }

    private static void sendPayload(ServerPlayer player, CompoundTag nbt) {
        // Checked just before sending. When the check fails, this payload is logged and dropped
        // instead of going to a gone connection.
        if (!STNetworkGuards.canSendTo(player)) {
            Stextras.LOGGER.warn("[NETWORK_GUARD] Skipped STExtrasQuestSync payload because player cannot receive packets | player={}", STNetworkGuards.playerName(player));
            return;
        }
        NetworkManager.sendToPlayer(player, new STExtrasQuestSync(nbt));
    }

    /**
     * Starts from the filtered copy, so base itself is not modified. Race ids come from
     * RacePrestigeMetadataRegistry. Race quests are the RACE_PRESTIGE quests grouped by their race
     * field, and quests without a race are left out. Soul grade thresholds are written as an int
     * list.
     */
    public static CompoundTag attachRaceData(CompoundTag base) {
        CompoundTag out = toClientPayload(base);

        ListTag idList = new ListTag();
        for (ResourceLocation id : RacePrestigeMetadataRegistry.INSTANCE.getAllRaceIds()) {
            idList.add(StringTag.valueOf(id.toString()));
        }
        out.put(KEY_RACE_IDS, idList);

        CompoundTag raceQuests = new CompoundTag();
        List<QuestDefinition> allRaceQuests = QuestRegistry.INSTANCE.byCategory(QuestCategory.RACE_PRESTIGE);
        // For example, quests a and b with race x and quest c with race y give {x: [a, b], y:
        // [c]}. LinkedHashMap keeps races in first-seen order.
        Map<ResourceLocation, List<ResourceLocation>> grouped = allRaceQuests.stream()
                .filter(q -> q.race != null)
                .collect(Collectors.groupingBy(
                        q -> q.race,
                        LinkedHashMap::new,
                        Collectors.mapping(q -> q.id, Collectors.toList())
                ));
        for (var e : grouped.entrySet()) {
            ListTag qList = new ListTag();
            for (ResourceLocation qid : e.getValue()) {
                qList.add(StringTag.valueOf(qid.toString()));
            }
            // Race ids become compound keys in their string form, and readRaceQuests parses them
            // back with tryParse.
            raceQuests.put(e.getKey().toString(), qList);
        }
        out.put(KEY_RACE_QUESTS, raceQuests);

        ListTag soulGradeLevels = new ListTag();
        for (int threshold : STExtarsStorage.Player.getSoulGradeLevelThresholds()) {
            soulGradeLevels.add(IntTag.valueOf(threshold));
        }
        out.put(KEY_SOUL_GRADE_LEVELS, soulGradeLevels);
        return out;
    }

    /**
     * Sends quest state together with race and soul grade data, passing true for both flags to
     * sendReferencedToPlayer.
     */
    public static void sendWithRaceIds(ServerPlayer player, CompoundTag questNbt) {
        CompoundTag payload = attachRaceData(questNbt);
        SyncQuestDefinitionsPacket.sendReferencedToPlayer(player, true, true);
        sendPayload(player, payload);
    }

    /**
     * Works like sendWithRaceIds but with an empty quest section, so only race and soul grade data
     * reach the client. The client receiver still hands this tag to fromNet.
     */
    public static void sendRaceDataOnly(ServerPlayer player) {
        CompoundTag payload = attachRaceData(new CompoundTag());
        SyncQuestDefinitionsPacket.sendReferencedToPlayer(player, true, true);
        sendPayload(player, payload);
    }

    /**
     * Builds a fresh tag holding only cooldowns, completed_races and, for each QuestCategory, the
     * active, completed and progress entries. Each copied value is a deep copy, and a null source
     * yields an empty tag. For example, category RACE_PRESTIGE is read from key race_prestige. A
     * category with none of the three entries is left out entirely.
     */
    private static CompoundTag toClientPayload(CompoundTag source) {
        CompoundTag out = new CompoundTag();
        if (source == null) return out;

        if (source.contains("cooldowns", Tag.TAG_COMPOUND)) {
            out.put("cooldowns", source.getCompound("cooldowns").copy());
        }
        if (source.contains("completed_races", Tag.TAG_LIST)) {
            out.put("completed_races", source.getList("completed_races", Tag.TAG_STRING).copy());
        }

        for (QuestCategory category : QuestCategory.values()) {
            String key = category.name().toLowerCase(Locale.ROOT);
            // getCompound returns an empty compound when the key is missing or holds another type,
            // so the contains checks below simply fail.
            CompoundTag sourceCategory = source.getCompound(key);
            CompoundTag categoryTag = new CompoundTag();
            if (sourceCategory.contains("active", Tag.TAG_LIST)) {
                categoryTag.put("active", sourceCategory.getList("active", Tag.TAG_STRING).copy());
            }
            if (sourceCategory.contains("completed", Tag.TAG_LIST)) {
                categoryTag.put("completed", sourceCategory.getList("completed", Tag.TAG_STRING).copy());
            }
            if (sourceCategory.contains("progress", Tag.TAG_COMPOUND)) {
                categoryTag.put("progress", sourceCategory.getCompound("progress").copy());
            }
            if (!categoryTag.isEmpty()) {
                out.put(key, categoryTag);
            }
        }
        return out;
    }

    /**
     * Entries that fail ResourceLocation.tryParse are skipped. Duplicates collapse in the
     * LinkedHashSet, and first-seen order is kept.
     */
    private static Set<ResourceLocation> readRaceIds(CompoundTag nbt) {
        Set<ResourceLocation> out = new LinkedHashSet<>();
        if (nbt == null || !nbt.contains(KEY_RACE_IDS, Tag.TAG_LIST)) return out;
        ListTag list = nbt.getList(KEY_RACE_IDS, Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) {
            ResourceLocation id = ResourceLocation.tryParse(list.getString(i));
            if (id != null) out.add(id);
        }
        return out;
    }

    private static Map<ResourceLocation, List<ResourceLocation>> readRaceQuests(CompoundTag nbt) {
        Map<ResourceLocation, List<ResourceLocation>> out = new LinkedHashMap<>();
        if (nbt == null || !nbt.contains(KEY_RACE_QUESTS, Tag.TAG_COMPOUND)) return out;

        CompoundTag byRace = nbt.getCompound(KEY_RACE_QUESTS);
        // A key that does not parse as an id is skipped along with its quest list. Unparseable
        // quest ids inside a list are dropped, but the race is still kept, possibly with an empty
        // list.
        for (String key : byRace.getAllKeys()) {
            ResourceLocation raceId = ResourceLocation.tryParse(key);
            if (raceId == null) continue;

            ListTag list = byRace.getList(key, Tag.TAG_STRING);
            List<ResourceLocation> quests = new ArrayList<>(list.size());
            for (int i = 0; i < list.size(); i++) {
                ResourceLocation qid = ResourceLocation.tryParse(list.getString(i));
                if (qid != null) quests.add(qid);
            }
            out.put(raceId, quests);
        }
        return out;
    }

    private static List<Integer> readSoulGradeLevels(CompoundTag nbt) {
        List<Integer> out = new ArrayList<>();
        if (nbt == null || !nbt.contains(KEY_SOUL_GRADE_LEVELS, Tag.TAG_LIST)) return out;
        // getList with TAG_INT returns an empty list when the stored list holds another element
        // type, so such data yields no levels.
        ListTag list = nbt.getList(KEY_SOUL_GRADE_LEVELS, Tag.TAG_INT);
        for (int i = 0; i < list.size(); i++) {
            out.add(list.getInt(i));
        }
        return out;
    }
}
