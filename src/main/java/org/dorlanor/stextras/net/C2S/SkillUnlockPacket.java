/*
 * Asks the server to unlock one skill for the sending player and charges its cost. The client
 * sends the skill id. On the server thread, once STExtarsStorage.Player.canUnlockSkill accepts it,
 * the receiver subtracts the required soul grade and the required magicule from the player's
 * current values. It then records the unlock. Unlike the lock request, this path does no skill
 * registry lookup.
 */
package org.dorlanor.stextras.net.C2S;

import dev.architectury.networking.NetworkManager;

import io.github.manasmods.tensura.storage.TensuraStorages;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.storage.STExtarsStorage;

public class SkillUnlockPacket implements CustomPacketPayload {

    private final ResourceLocation skillId;
    public static final Type<SkillUnlockPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("stextras", "skill_unlock"));

    public SkillUnlockPacket(ResourceLocation skillId) {
        this.skillId = skillId;
    }

    public ResourceLocation skillId() {
        return skillId;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static final StreamCodec<FriendlyByteBuf, SkillUnlockPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> buf.writeResourceLocation(pkt.skillId),
                    buf -> new SkillUnlockPacket(buf.readResourceLocation())
            );

    public static void registerCommon() {}

    public static void registerServer() {
        NetworkManager.registerReceiver(
                NetworkManager.c2s(),
                TYPE,
                STREAM_CODEC,
                (payload, context) -> {
                    if (!(context.getPlayer() instanceof ServerPlayer player)) return;

                    ResourceLocation id = payload.skillId();
                    context.queue(() -> {
                        // All three changes run only inside this check. A refused request changes
                        // nothing and sends nothing back.
                        if (STExtarsStorage.Player.canUnlockSkill(player, id)) {
                            // Soul grade drops by the fixed required amount. For example, a grade
                            // of 10 with a requirement of 3 becomes 7.
                            STExtarsStorage.Player.setSoulGrade(player,
                                    STExtarsStorage.Player.getSoulGrade(player) - STExtarsStorage.Player.getRequiredSoulGradeToUnlockSkill());
                            // Magicule is read and written through the player's Tensura existence
                            // storage, minus the required amount. For example, 500 with a cost of
                            // 200 leaves 300.
                            TensuraStorages.getExistenceFrom(player).setMagicule(TensuraStorages.getExistenceFrom(player).getMagicule()-STExtarsStorage.Player.getRequiredMagiculeToUnlockSkill());
                            // The unlock is recorded only after both costs have been deducted.
                            STExtarsStorage.Player.unlockSkill(player, id);
                        }
                    });
                }
        );
    }

    public static void sendToServer(ResourceLocation skillId) {
        NetworkManager.sendToServer(new SkillUnlockPacket(skillId));
    }
}
