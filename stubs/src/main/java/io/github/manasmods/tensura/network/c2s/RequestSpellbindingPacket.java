/* Stand-in for Tensura's RequestSpellbindingPacket (host, not the real mod): the client asks to bind (or unbind) a
   learned skill to the item in the open spellbinding table. */
package io.github.manasmods.tensura.network.c2s;

import dev.architectury.networking.NetworkManager;
import io.github.manasmods.tensura.menu.SpellbindingMenu;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * Binds or unbinds the skill on the game thread, and only when the sender's open menu is a
 * SpellbindingMenu; otherwise the request is dropped without a reply.
 */
public record RequestSpellbindingPacket(ResourceLocation id, boolean adding) implements CustomPacketPayload {
    public static final Type<RequestSpellbindingPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("tensura", "request_spellbinding"));
    public static final StreamCodec<FriendlyByteBuf, RequestSpellbindingPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeResourceLocation(packet.id);
                buf.writeBoolean(packet.adding);
            },
            buf -> new RequestSpellbindingPacket(buf.readResourceLocation(), buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void register() {
        NetworkManager.registerReceiver(NetworkManager.c2s(), TYPE, STREAM_CODEC, RequestSpellbindingPacket::handle);
    }

    public void handle(NetworkManager.PacketContext context) {
        context.queue(() -> {
            Player player = context.getPlayer();
            if (player != null && player.containerMenu instanceof SpellbindingMenu menu) {
                menu.bind(player, id, adding);
            }
        });
    }
}
