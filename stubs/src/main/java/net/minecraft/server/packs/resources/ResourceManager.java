/* Stand-in for Minecraft's ResourceManager (host, not the real game): looks files up across the loaded packs. */
package net.minecraft.server.packs.resources;

import net.minecraft.resources.ResourceLocation;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

public interface ResourceManager {
    /** The top-most pack's file for a full id like {@code stextras:textures/gui/x.png}. */
    Optional<Resource> getResource(ResourceLocation location);

    /** Every file under {@code <root>/<ns>/<path>/} whose id passes the filter; ids keep the path and extension. */
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);
}
