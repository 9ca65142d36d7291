/* Small replacement for ManasCore's common setup (library): hooks the skill/race storages into the host's events
   (server tick, player clone, respawn), saves/loads them with an entity's NBT and mirrors them to the client player. */
package io.github.manasmods.manascore;

import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;
import io.github.manasmods.manascore.race.api.SpawnPointHelper;
import io.github.manasmods.manascore.race.impl.RaceStorage;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class ManasCore {
    private static boolean initialized;

    /** Idempotent; runs when SkillAPI or RaceRegistry is first used. */
    public static synchronized void init() {
        if (initialized) return;
        initialized = true;
        TickEvent.SERVER_POST.register(server -> tick());
        PlayerEvent.PLAYER_CLONE.register((oldPlayer, newPlayer, wonGame) -> copy(oldPlayer, newPlayer));
        PlayerEvent.PLAYER_RESPAWN.register((player, conqueredEnd) -> SpawnPointHelper.teleportToNewSpawn(player));
    }

    /** Host hook for the entity's addAdditionalSaveData. */
    public static void save(LivingEntity entity, CompoundTag tag) {
        SkillStorage.save(entity, tag);
        RaceStorage.save(entity, tag);
    }

    /** Host hook for the entity's readAdditionalSaveData. */
    public static void load(LivingEntity entity, CompoundTag tag) {
        SkillStorage.load(entity, tag);
        RaceStorage.load(entity, tag);
    }

    public static void copy(LivingEntity from, LivingEntity to) {
        CompoundTag tag = new CompoundTag();
        save(from, tag);
        load(to, tag);
    }

    /** Ticks all server-side skill storages, then sends changed player data to the client player. */
    public static void tick() {
        for (SkillStorage storage : SkillStorage.all()) {
            if (isCurrent(storage.getOwner())) storage.tick();
        }
        for (SkillStorage storage : SkillStorage.all()) {
            if (storage.isDirty() && storage.getOwner() instanceof ServerPlayer player) syncToClient(player);
        }
        for (RaceStorage storage : RaceStorage.all()) {
            if (storage.isDirty() && storage.getOwner() instanceof ServerPlayer player) syncToClient(player);
        }
    }

    /** False for a server player no longer in the player list (replaced on respawn, or logged out). */
    private static boolean isCurrent(LivingEntity entity) {
        if (!(entity instanceof ServerPlayer player)) return entity != null;
        MinecraftServer server = player.getServer();
        return server != null && server.getPlayerList().getPlayer(player.getUUID()) == player;
    }

    /** Same JVM as the client: copies the player's skills and race (through NBT) onto the local player with the same
     *  UUID and clears the dirty flags; false (flags kept) while there is no such local player. */
    public static boolean syncToClient(ServerPlayer player) {
        // ManasCore itself sends this data to the client in network packets; this direct copy
        // works only with client and server in one JVM.
        Player local = Minecraft.getInstance().player;
        if (local == null || local == (Object) player || !isCurrent(player) || !local.getUUID().equals(player.getUUID())) return false;
        SkillStorage skills = SkillStorage.of(player);
        RaceStorage race = RaceStorage.of(player);
        CompoundTag tag = new CompoundTag();
        save(player, tag);
        load(local, tag);
        skills.resetDirty();
        race.resetDirty();
        SkillStorage.of(local).resetDirty();
        RaceStorage.of(local).resetDirty();
        return true;
    }
}
