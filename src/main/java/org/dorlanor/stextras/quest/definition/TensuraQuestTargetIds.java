/*
 * Builds and checks target ids for spirit quests: tensura: plus an element's or spirit level's
 * namespace, with no prefix. Like the mastery type ids, the checks accept minecraft:any as a
 * wildcard. parseTensuraDefault turns a configured string into an id, using tensura when no
 * namespace is given.
 */
package org.dorlanor.stextras.quest.definition;

import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.magic.spiritual.SpiritualMagic;

import net.minecraft.resources.ResourceLocation;

/**
 * Resolves shared quest target IDs (elements, spirit levels).
 */
public final class TensuraQuestTargetIds {
    private static final String TENSURA_NAMESPACE = "tensura";

    private TensuraQuestTargetIds() {
    }

    public static ResourceLocation elementId(Element element) {
        // Unprefixed, unlike the spiritual_ subtype ids in TensuraMasteryTypeIds.
        return id(element.getNamespace());
    }

    public static ResourceLocation spiritLevelId(SpiritualMagic.SpiritLevel level) {
        return id(level.getNamespace());
    }

    public static boolean isSpiritElement(ResourceLocation id) {
        if (isMinecraftAny(id)) {
            return true;
        }
        // Rebuilds each element's id and compares; an id in another namespace never matches.
        for (Element element : Element.values()) {
            if (elementId(element).equals(id)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSpiritLevel(ResourceLocation id) {
        if (isMinecraftAny(id)) {
            return true;
        }
        for (SpiritualMagic.SpiritLevel level : SpiritualMagic.SpiritLevel.values()) {
            if (spiritLevelId(level).equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Public here, unlike the private copy in TensuraMasteryTypeIds.
     */
    public static boolean isMinecraftAny(ResourceLocation id) {
        return "minecraft".equals(id.getNamespace()) && "any".equals(id.getPath());
    }

    public static ResourceLocation parseTensuraDefault(String raw) {
        // "fire" becomes tensura:fire, while "minecraft:any" is parsed as given;
        // ResourceLocation.parse throws on malformed input.
        return raw.contains(":")
                ? ResourceLocation.parse(raw)
                : id(raw);
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(TENSURA_NAMESPACE, path);
    }
}
