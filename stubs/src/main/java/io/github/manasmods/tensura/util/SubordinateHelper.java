/* Stand-in for Tensura's SubordinateHelper (host, not the real mod): finding the master of a named/owned entity. */
package io.github.manasmods.tensura.util;

import java.util.UUID;

import io.github.manasmods.tensura.storage.TensuraStorages;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

public final class SubordinateHelper {
    /** The online player whose UUID is the entity's permanent owner, or null. */
    @Nullable
    public static LivingEntity getSubordinateOwner(LivingEntity entity) {
        UUID owner = TensuraStorages.getExistenceFrom(entity).getPermanentOwner();
        MinecraftServer server = entity.getServer();
        if (owner == null || server == null) return null;
        return server.getPlayerList().getPlayer(owner);
    }
}
