/*
 * A unique skill that, when a server-side player presses its key, scans the Imitator config
 * entries, collects the ids of registered entity types that player has killed, and opens
 * ImitatorMenu with that list. The same list is written into the extended-menu buffer so the
 * client side can rebuild it. getSkillsForEntity parses the same entries to return the skill ids
 * listed for one entity. The creation cooldown comes straight from the shared static CONFIG.
 */
package org.dorlanor.stextras.ability.skill.unique;

import dev.architectury.registry.menu.MenuRegistry;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.dorlanor.stextras.ability.skill.subclass.IImitator;
import org.dorlanor.stextras.config.ability.skill.STExtrasUniqueSkillConfig;
import org.dorlanor.stextras.menu.ImitatorMenu;
import org.jetbrains.annotations.Nullable;

// Config entries are "|"-separated; the first part is the entity id, the fourth a comma-separated list of skill ids.
// An entity is unlocked once the player has killed it at least once.
public class ImitatorSkill extends Skill implements IImitator {

    public ImitatorSkill() {
        super(SkillType.UNIQUE);
    }

    @Override
    public @Nullable ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("stextras", "textures/skill/unique/imitator_skill.png");
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Only server players go further; for any other entity the press does nothing.
        if (entity instanceof ServerPlayer player) {
            List<ResourceLocation> unlockedEntities = new ArrayList<>();
            
            for (String entry : CONFIG.entries) {
                try {
                    String[] parts = entry.split("\\|");
                    // Entries with fewer than four parts are skipped, so "minecraft:zombie|a|b"
                    // adds nothing even though its entity id is valid.
                    if (parts.length < 4) continue; 
                    
                    String entityIdStr = parts[0].trim();
                    // tryParse gives null for a malformed id instead of throwing, so such entries
                    // are skipped quietly.
                    ResourceLocation entityId = ResourceLocation.tryParse(entityIdStr);
                    if (entityId == null) continue;

                    EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(entityId);

                    // Unknown ids resolve to the registry default (pig)
                    boolean isUnregistered = !BuiltInRegistries.ENTITY_TYPE.containsKey(entityId);

                    // Skipping here, before the stat lookup, keeps kills of the registry default
                    // type from unlocking an unknown id.
                    if (isUnregistered) continue;

                    // Kill count check
                    if (player.getStats().getValue(Stats.ENTITY_KILLED.get(type)) > 0) {
                        // The list keeps config order and holds the same id twice if two entries
                        // name one entity.
                        unlockedEntities.add(entityId);
                    }
                } catch (Exception e) {
                    // An exception from one entry is logged and the loop moves on, so one bad
                    // entry does not stop the menu from opening.
                    System.err.println("Imitator Skill: Error parsing config entry: " + entry);
                }
            }

            // The lambda builds the server menu from the list, and the buffer writer sends the
            // same ids in the same order so both sides hold an identical list; an empty list still
            // opens the menu.
            MenuRegistry.openExtendedMenu(player, new SimpleMenuProvider(
                    (id, inv, p) -> new ImitatorMenu(id, inv, unlockedEntities),
                    Component.translatable("stextras.skill_imitator")), buf -> 
                buf.writeCollection(unlockedEntities, (writer, element) -> writer.writeResourceLocation(element))
            );
        }
    }

    /**
     * Returns the skill ids of the first entry whose entity id matches; the break ignores later
     * entries for the same entity. For example, "minecraft:zombie|x|y|a:b, c:d" gives [a:b, c:d],
     * with unparseable skill ids dropped. Unlike onPressed, this has no try/catch and no registry
     * check, and it returns an empty list when nothing matches.
     */
    public static List<ResourceLocation> getSkillsForEntity(ResourceLocation targetEntityId) {
        List<ResourceLocation> skills = new ArrayList<>();
        for (String entry : CONFIG.entries) {
            String[] parts = entry.split("\\|");
            if (parts.length < 4) continue;
            ResourceLocation currentId = ResourceLocation.tryParse(parts[0].trim());
            if (currentId != null && currentId.equals(targetEntityId)) {
                String[] skillStrings = parts[3].split(",");
                for (String s : skillStrings) {
                    ResourceLocation skillId = ResourceLocation.tryParse(s.trim());
                    if (skillId != null) skills.add(skillId);
                }
                break;
            }
        }
        return skills;
    }

    @Override
    public int getCreationCooldown(ManasSkillInstance instance, Player player) {
        // Both arguments are ignored, so every player gets the same configured value.
        return CONFIG.cooldown;
    }

    /**
     * Resolved once when the class loads; every method here reads entries and cooldown through
     * this one reference.
     */
    public static final STExtrasUniqueSkillConfig.Imitator CONFIG = ConfigRegistry.getConfig(STExtrasUniqueSkillConfig.class).Imitator;

}
