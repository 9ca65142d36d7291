/* Small replacement for FTB Quests' NotifyRewardMessage (library): the server-to-client notice of a claimed reward.
   Its receiver (registered when the class loads) shows the reward text to the client player as a plain message. */
package dev.ftb.mods.ftbquests.net;

import dev.architectury.networking.NetworkManager;
import dev.ftb.mods.ftblibrary.icon.Icon;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * Only the text's plain string is sent, so its styling is lost. The receiver shows it as a chat
 * line and ignores the icon and blur flag, where FTB Quests shows a reward toast.
 */
public record NotifyRewardMessage(long id, Component text, Icon icon, boolean disableBlur) implements CustomPacketPayload {
    public static final Type<NotifyRewardMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("ftbquests", "notify_reward"));
    public static final StreamCodec<RegistryFriendlyByteBuf, NotifyRewardMessage> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> {
                buf.writeLong(msg.id);
                buf.writeUtf(msg.text.getString());
                buf.writeUtf(msg.icon.toString());
                buf.writeBoolean(msg.disableBlur);
            },
            buf -> new NotifyRewardMessage(buf.readLong(), Component.literal(buf.readUtf()), Icon.getIcon(buf.readUtf()), buf.readBoolean())
    );

    static {
        NetworkManager.registerReceiver(NetworkManager.s2c(), TYPE, STREAM_CODEC, (msg, context) -> context.queue(() -> {
            Player player = context.getPlayer();
            if (player != null) {
                player.displayClientMessage(msg.text, false);
            }
        }));
    }

    @Override
    public Type<NotifyRewardMessage> type() {
        return TYPE;
    }
}
