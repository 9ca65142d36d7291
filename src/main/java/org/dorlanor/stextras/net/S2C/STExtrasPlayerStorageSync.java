/*
 * Moves a player's reincarnation essence, soul grade and two lists of locked skill ids from server
 * to client inside one NBT compound. On the server, sync builds the tag from an ISTExtrasPlayer
 * through buildTagFrom and passes it to sendTo, which checks STNetworkGuards before sending. On
 * the client, the receiver from registerClient parses the tag as it arrives, then queues the
 * writes onto the local player if it implements ClientSTExtrasPlayerStorage. The key strings in
 * buildTagFrom and in the receiver must stay identical, because a mismatched key silently reads as
 * zero or an empty list.
 */
package org.dorlanor.stextras.net.S2C;

import dev.architectury.networking.NetworkManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.Stextras;
import org.dorlanor.stextras.net.STNetworkCompat;
import org.dorlanor.stextras.net.STNetworkGuards;
import org.dorlanor.stextras.storage.player.ISTExtrasPlayer;
import org.dorlanor.stextras.storage.player.client.ClientSTExtrasPlayerStorage;

public record STExtrasPlayerStorageSync(CompoundTag data) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<STExtrasPlayerStorageSync> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("stextras", "sync_player_data"));

    public static final StreamCodec<FriendlyByteBuf, STExtrasPlayerStorageSync> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> buf.writeNbt(p.data()),
                    (buf) -> new STExtrasPlayerStorageSync(buf.readNbt())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void registerCommon() {
        STNetworkCompat.registerS2CType(TYPE, STREAM_CODEC);
    }

    public static void registerClient() {
        NetworkManager.registerReceiver(NetworkManager.s2c(), TYPE, STREAM_CODEC, (payload, context) -> {
            CompoundTag nbt = payload.data();
            // readNbt may yield null; the packet is then ignored and the client values stay as
            // they were.
            if (nbt == null) {
                return;
            }

            // Pre-parse network payload into game types
            final int re = nbt.getInt("reincarnation_essence");
            final int soul = nbt.getInt("soul_grade");
            // Both lists are built here, before queueing, and captured as finals so the queued
            // task only assigns values that are already parsed.
            final List<ResourceLocation> locked = new ArrayList<>();
            // An absent key leaves the list empty, which matches buildTagFrom omitting the key for
            // null or empty lists, so the client then clears its locked skills.
            if (nbt.contains("locked_skills")) {
                // Entries that are not strings are not returned by this list.
                ListTag list = nbt.getList("locked_skills", Tag.TAG_STRING);
                for (int i = 0; i < list.size(); i++) {
                    String s = list.getString(i);
                    try {
                        // Strings that are not valid ids make tryParse return null and are
                        // skipped; the catch drops any other failure for that entry, so one bad id
                        // does not discard the rest.
                        ResourceLocation rl = ResourceLocation.tryParse(s);
                        if (rl != null) locked.add(rl);
                    } catch (Exception ignored) {}
                }
            }
            final List<ResourceLocation> adminLocked = new ArrayList<>();
            if (nbt.contains("admin_locked_skills")) {
                ListTag list = nbt.getList("admin_locked_skills", Tag.TAG_STRING);
                for (int i = 0; i < list.size(); i++) {
                    String s = list.getString(i);
                    try {
                        ResourceLocation rl = ResourceLocation.tryParse(s);
                        if (rl != null) adminLocked.add(rl);
                    } catch (Exception ignored) {}
                }
            }

            context.queue(() -> {
                // player is null before the client has joined a world, and instanceof is then
                // false, so the update is dropped, not kept for later.
                LocalPlayer player = Minecraft.getInstance().player;
                if (player instanceof ClientSTExtrasPlayerStorage access) {
                    access.setReincarnationEssence(re);
                    access.setSoulGrade(soul);
                    access.setLockedSkills(locked);
                    access.setAdminLockedSkills(adminLocked);
                }
            });
        });
    }

    public static CompoundTag buildTagFrom(ISTExtrasPlayer data) {
        CompoundTag nbt = new CompoundTag();
        nbt.putInt("reincarnation_essence", data.getReincarnationEssence());
        nbt.putInt("soul_grade", data.getSoulGrade());

        // lockedSkills
        List<ResourceLocation> locked = data.getLockedSkills();
        // Null and empty lists both write no key, and the client reads both as an empty list.
        if (locked != null && !locked.isEmpty()) {
            ListTag list = new ListTag();
            for (ResourceLocation rl : locked) {
                list.add(StringTag.valueOf(rl.toString()));
            }
            nbt.put("locked_skills", list);
        }

        // adminLockedSkills
        List<ResourceLocation> adminLocked = data.getAdminLockedSkills();
        if (adminLocked != null && !adminLocked.isEmpty()) {
            ListTag list = new ListTag();
            for (ResourceLocation rl : adminLocked) {
                list.add(StringTag.valueOf(rl.toString()));
            }
            nbt.put("admin_locked_skills", list);
        }

        return nbt;
    }

    public static void sync(ServerPlayer player) {
        // Players that do not implement ISTExtrasPlayer get nothing sent.
        if (player instanceof ISTExtrasPlayer data) {
            sendTo(player, buildTagFrom(data));
        }
    }

    public static void sendTo(ServerPlayer player, CompoundTag nbt) {
        if (!STNetworkGuards.canSendTo(player)) {
            Stextras.LOGGER.warn("[NETWORK_GUARD] Skipped STExtrasPlayerStorageSync payload because player cannot receive packets | player={}", STNetworkGuards.playerName(player));
            return;
        }
        NetworkManager.sendToPlayer(player, new STExtrasPlayerStorageSync(nbt));
    }
}
