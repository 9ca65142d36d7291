/*
 * Stand-in for Minecraft's ServerPlayer (host, not the real game): the server side of a logged-in player.
 * Everything it receives (system messages, action bar, titles) is kept as plain text in {@link #received} and
 * passed to {@link #OUTPUT}. Save/load through addAdditionalSaveData/readAdditionalSaveData (mixin targets),
 * tick() once per server tick, stats shared through the PlayerList, permission level from the server's ops.
 */
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stat;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class ServerPlayer extends Player implements CommandSource {
    /** Host output hook: every line any player receives; the start program sets it to print. */
    public static Consumer<String> OUTPUT = line -> { };

    public final List<String> received = new ArrayList<>();
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    private ServerLevel serverLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, BlockPos.ZERO, 0.0F, profile);
        this.server = server;
        this.serverLevel = level;
    }

    /** Host side: one line the player sees, as plain text. */
    public void receive(Component message) {
        String line = message.getString();
        received.add(line);
        OUTPUT.accept(line);
    }

    @Override
    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    /**
     * overlay is ignored here; Minecraft shows overlay text in the action bar instead of chat.
     */
    public void sendSystemMessage(Component message, boolean overlay) {
        receive(message);
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        sendSystemMessage(message, actionBar);
    }

    @Override
    public boolean acceptsSuccess() {
        return server.getGameRules().getBoolean(GameRules.RULE_SENDCOMMANDFEEDBACK);
    }

    public boolean hasDisconnected() {
        return connection == null || !connection.isAcceptingMessages();
    }

    public ServerLevel serverLevel() {
        return serverLevel;
    }

    public void setServerLevel(ServerLevel level) {
        this.serverLevel = level;
        setLevel(level);
    }

    /** Moves the player, to another dimension too (firing PlayerEvent.CHANGE_DIMENSION when it changes). */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        ResourceKey<Level> from = serverLevel.dimension();
        if (level != serverLevel) {
            setServerLevel(level);
        }
        moveTo(x, y, z, yRot, xRot);
        if (level.dimension() != from) {
            dev.architectury.event.events.common.PlayerEvent.CHANGE_DIMENSION.invoker().change(this, from, level.dimension());
        }
    }

    public ServerStatsCounter getStats() {
        return server.getPlayerList().getPlayerStats(this);
    }

    public void awardStat(Stat<?> stat) {
        awardStat(stat, 1);
    }

    public void awardStat(Stat<?> stat, int amount) {
        getStats().increment(this, stat, amount);
    }

    public int getPermissionLevel() {
        return server.getProfilePermissions(getGameProfile());
    }

    public CommandSourceStack createCommandSourceStack() {
        String name = getGameProfile().getName();
        return new CommandSourceStack(this, serverLevel, getPermissionLevel(), name, Component.literal(name), server, this);
    }

    @Override
    public void tick() {
        super.tick();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putString("Dimension", serverLevel.dimension().location().toString());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        ResourceLocation dimension = tag.contains("Dimension") ? ResourceLocation.tryParse(tag.getString("Dimension")) : null;
        if (dimension != null) {
            setServerLevel(server.getLevel(ResourceKey.create(Registries.DIMENSION, dimension)));
        }
    }

    /**
     * Called on the new player when respawning: after an end return ({@code keepEverything}) all saved
     * player data is carried over; after a death nothing is (mods copy their data in PLAYER_CLONE).
     */
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        // After a death nothing is copied here; Minecraft still carries over the ender chest, and
        // the inventory and experience when keepInventory is on.
        if (keepEverything) {
            CompoundTag tag = new CompoundTag();
            that.addAdditionalSaveData(tag);
            readAdditionalSaveData(tag);
        }
    }
}
