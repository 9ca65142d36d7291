/*
 * Asks the server to lock one skill, identified by its ResourceLocation, for the sending player.
 * The client calls sendToServer with the id, and the codec writes that single ResourceLocation.
 * The server receiver reads the id back and then works on the server thread. It locks the skill
 * only if STExtarsStorage.Player.canLockSkill allows it and the id names a registered skill.
 */
package org.dorlanor.stextras.net.C2S;

import dev.architectury.networking.NetworkManager;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.storage.STExtarsStorage;

public class SkillLockPacket implements CustomPacketPayload {

    /**
     * Skill registry id, which is the only value carried on the wire.
     */
    private final ResourceLocation skillId;
    public static final Type< SkillLockPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("stextras", "skill_lock"));

    public SkillLockPacket(ResourceLocation skillId) {
        this.skillId = skillId;
    }

    public ResourceLocation skillId() {
        return skillId;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static final StreamCodec<FriendlyByteBuf, SkillLockPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> buf.writeResourceLocation(pkt.skillId),
                    buf -> new SkillLockPacket(buf.readResourceLocation())
            );

    public static void registerCommon() {}

    public static void registerServer() {
        NetworkManager.registerReceiver(
                NetworkManager.c2s(),
                TYPE,
                STREAM_CODEC,
                (payload, context) -> {
                    if (!(context.getPlayer() instanceof ServerPlayer player)) return;

                    // Read off the payload before queuing, so the queued task captures just the
                    // id.
                    ResourceLocation id = payload.skillId();
                    context.queue(() -> {
                        // Permission is checked before the registry lookup. If either check fails,
                        // the request is dropped without any reply to the client.
                        if (STExtarsStorage.Player.canLockSkill(player, id)) {
                            ManasSkill skill = SkillAPI.getSkillRegistry().get(id);
                            // An id unknown to the skill registry stops here, so lockSkill is
                            // never called for it, even when canLockSkill returned true.
                            if (skill == null) return;
                            STExtarsStorage.Player.lockSkill(player, id);
                        }
                    });
                }
        );
    }

    public static void sendToServer(ResourceLocation skillId) {
        NetworkManager.sendToServer(new SkillLockPacket(skillId));
    }
}
