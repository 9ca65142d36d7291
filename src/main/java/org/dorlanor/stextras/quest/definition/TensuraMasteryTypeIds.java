/*
 * Builds and checks ids in the tensura namespace for mastery quest types: skill types, magic types
 * and magic subtypes. Each id is tensura: plus the namespace string of a Tensura enum value, with
 * an aspectual_ or spiritual_ prefix for subtypes. The is* checks rebuild candidate ids from the
 * enum values and compare each one, and each check also accepts minecraft:any as a wildcard.
 */
package org.dorlanor.stextras.quest.definition;

import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.ability.magic.aspectual.AspectualMagic;
import io.github.manasmods.tensura.ability.magic.spiritual.SpiritualMagic;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Type IDs used for mastery contract "types" (skill categories, magic types, subtypes).
 */
public final class TensuraMasteryTypeIds {
    private static final String TENSURA_NAMESPACE = "tensura";
    /**
     * A fixed id that isSkillMasteryType accepts alongside the skill type ids.
     */
    private static final ResourceLocation BATTLEWILL_ID = id("battlewill");

    private TensuraMasteryTypeIds() {
    }

    public static ResourceLocation battlewillId() {
        return BATTLEWILL_ID;
    }

    public static ResourceLocation skillTypeId(Skill.SkillType type) {
        // For example, a skill type whose namespace is "x" maps to tensura:x.
        return id(type.getNamespace());
    }

    public static ResourceLocation magicTypeId(Magic.MagicType type) {
        return id(type.getNamespace());
    }

    /** Magic subtype IDs a magic skill can contribute to (aspectual, spiritual, …). */
    public static Set<ResourceLocation> magicSubtypeIds(Magic magic) {
        // LinkedHashSet keeps the insertion order (aspectual, then element, then level) and drops
        // repeats.
        Set<ResourceLocation> ids = new LinkedHashSet<>();
        // The two instanceof checks are independent, so a magic can contribute up to three ids,
        // and one of neither kind gives an empty set.
        if (magic instanceof AspectualMagic aspectualMagic) {
            ids.add(id("aspectual_" + aspectualMagic.getAspectualType().getNamespace()));
        }
        if (magic instanceof SpiritualMagic spiritualMagic) {
            // Element and spirit level share the spiritual_ prefix, so their namespaces land in
            // one id family.
            ids.add(id("spiritual_" + spiritualMagic.getElemental().getNamespace()));
            ids.add(id("spiritual_" + spiritualMagic.getLevel().getNamespace()));
        }
        return ids;
    }

    public static boolean isSkillMasteryType(ResourceLocation id) {
        // The wildcard and battlewill are checked first, then each skill type is rebuilt and
        // compared.
        if (isMinecraftAny(id) || BATTLEWILL_ID.equals(id)) {
            return true;
        }
        for (Skill.SkillType type : Skill.SkillType.values()) {
            if (skillTypeId(type).equals(id)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMagicMasteryType(ResourceLocation id) {
        if (isMinecraftAny(id)) {
            return true;
        }
        for (Magic.MagicType type : Magic.MagicType.values()) {
            if (magicTypeId(type).equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the three families magicSubtypeIds builds: aspectual_ plus an aspectual type, and
     * spiritual_ plus an element or a spirit level.
     */
    public static boolean isMagicMasterySubtype(ResourceLocation id) {
        if (isMinecraftAny(id)) {
            return true;
        }
        for (AspectualMagic.AspectualType type : AspectualMagic.AspectualType.values()) {
            if (id("aspectual_" + type.getNamespace()).equals(id)) {
                return true;
            }
        }
        for (Element element : Element.values()) {
            if (id("spiritual_" + element.getNamespace()).equals(id)) {
                return true;
            }
        }
        for (SpiritualMagic.SpiritLevel level : SpiritualMagic.SpiritLevel.values()) {
            if (id("spiritual_" + level.getNamespace()).equals(id)) {
                return true;
            }
        }
        return false;
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(TENSURA_NAMESPACE, path);
    }

    private static boolean isMinecraftAny(ResourceLocation id) {
        // Both the namespace and the path must match exactly.
        return "minecraft".equals(id.getNamespace()) && "any".equals(id.getPath());
    }
}
