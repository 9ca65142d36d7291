/*
 * Turns per-race prestige text blocks into title, subtitle and chat messages for one server
 * player. get picks the lore, start or complete block from RacePrestigeMetadataRegistry by kind.
 * send resolves that block and, when one exists, runs each of its three strings through process
 * (which substitutes %race% and optionally converts to small caps) before sending it. sendMany
 * repeats this for several kinds in the order they are given.
 */
package org.dorlanor.stextras.quest.race;

import io.github.manasmods.manascore.config.ConfigRegistry;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.dorlanor.stextras.config.STPrestigeConfig;
import org.dorlanor.stextras.quest.registry.RacePrestigeMetadataRegistry;
import org.dorlanor.stextras.utils.TextUtil;
import org.jetbrains.annotations.Nullable;

/**
 * Utility for formatting and dispatching race prestige messages.
 * Supports lore / start / completion kinds with optional %race% token substitution.
 */
public final class RaceMessages {

    /**
     * The config object is fetched once when the class is initialised; process reads its
     * questsUseSmallCaps flag on every call.
     */
    public static final STPrestigeConfig CONFIG_PRESTIGE = ConfigRegistry.getConfig(STPrestigeConfig.class);

    private RaceMessages() {}

    public enum Kind { LORE, START, COMPLETE }

    /** Fetch prestige text block for race + kind. */
    public static Optional<RacePrestigeText> get(ResourceLocation raceId, Kind kind) {
        // The switch covers every kind, so it needs no default. The result is empty when the race
        // has no metadata, or when the chosen kind's text was never set for it.
        return switch (kind) {
            case LORE -> RacePrestigeMetadataRegistry.INSTANCE.lore(raceId);
            case START -> RacePrestigeMetadataRegistry.INSTANCE.start(raceId);
            case COMPLETE -> RacePrestigeMetadataRegistry.INSTANCE.complete(raceId);
        };
    }

    /** Send prestige message (title/subtitle/chat) if present. */
    public static void send(ServerPlayer player, ResourceLocation raceId, Kind kind) {
        get(raceId, kind).ifPresent(t -> send(player, raceId, t));
    }

    public static void send(ServerPlayer player, ResourceLocation raceId, RacePrestigeText text) {
        // A null block sends nothing. Title and subtitle go out as separate packets, and each one
        // is skipped when it is null or empty after processing, so a block may carry only chat
        // text.
        if (text == null) return;
        String title = process(text.title, raceId);
        String subtitle = process(text.subtitle, raceId);

        if (title != null && !title.isEmpty()) {
            player.connection.send(new ClientboundSetTitleTextPacket(Component.literal(title)));
        }
        if (subtitle != null && !subtitle.isEmpty()) {
            player.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal(subtitle)));
        }

        // The chat line is sent as a system message after any title packets.
        sendIfNotEmpty(player, process(text.chat, raceId));
    }

    private static void sendIfNotEmpty(ServerPlayer player, @Nullable String msg){
        if (msg != null && !msg.isEmpty()){
            player.sendSystemMessage(Component.literal(msg));
        }
    }

    private static String process(String in, ResourceLocation raceId) {
        // Null or empty input is returned unchanged so the callers' emptiness checks skip it.
        // Otherwise every %race% is replaced: "Welcome, %race%" becomes "Welcome, " followed by
        // TextUtil.formatedResourceName of the id. Small caps are applied after the substitution,
        // so they also cover the race name.
        if (in == null || in.isEmpty()) return in;
        String out = in.replace("%race%", TextUtil.formatedResourceName(raceId));
        if(CONFIG_PRESTIGE.questsUseSmallCaps){
            out = TextUtil.toSmallCaps(out);
        }
        return out;
    }

    /** Optionally send multiple kinds (e.g., LORE + COMPLETE). */
    public static void sendMany(ServerPlayer player, ResourceLocation raceId, Kind... kinds) {
        // A kind with no text is skipped without affecting the others, and an empty argument list
        // sends nothing.
        for (Kind k : kinds) send(player, raceId, k);
    }
}
