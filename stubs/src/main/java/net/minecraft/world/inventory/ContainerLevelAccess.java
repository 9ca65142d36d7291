/* Stand-in for Minecraft's ContainerLevelAccess (host, not the real game): the level and position a menu belongs to (NULL = none). */
package net.minecraft.world.inventory;

public interface ContainerLevelAccess {
    ContainerLevelAccess NULL = new ContainerLevelAccess() {
    };
}
