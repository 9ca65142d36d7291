/* Stand-in for Minecraft's StructurePlaceSettings (host, not the real game): placement options (here only ignoreEntities). */
package net.minecraft.world.level.levelgen.structure.templatesystem;

/**
 * Holds no options.
 */
public class StructurePlaceSettings {
}
