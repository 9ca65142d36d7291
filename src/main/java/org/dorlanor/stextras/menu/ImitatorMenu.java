/*
 * Slotless container menu that lets a player pick one entity from a list and, on the server,
 * grants the skills mapped to that entity through the player's Imitator skill. The list is passed
 * in directly or decoded from the opening buffer, and a button id is read as an index into it. A
 * click is checked against the list bounds, then against the learned Imitator instance and its
 * cooldown. Only after those checks is each mapped skill the player lacks learned and the Imitator
 * cooldown started.
 */
package org.dorlanor.stextras.menu;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.Skills;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.TensuraSkillInstance;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import org.dorlanor.stextras.ability.skill.unique.ImitatorSkill;
import org.dorlanor.stextras.config.ability.skill.STExtrasUniqueSkillConfig;
import org.dorlanor.stextras.registary.menu.STExtrasMenuTypes;

public class ImitatorMenu extends AbstractContainerMenu {
	/**
	 * Entity ids offered as choices, in the order a button id indexes them.
	 */
	private final List<ResourceLocation> entities;

	public ImitatorMenu(int containerId, Inventory inventory, FriendlyByteBuf buf) {
		// Buffer path: decodes the entity list entry by entry, keeping the written order so button
		// ids still line up.
		this(containerId, inventory, buf.readList(entryBuf -> entryBuf.readResourceLocation()));
	}

	public ImitatorMenu(int containerId, Inventory inventory, List<ResourceLocation> entities) {
		super(STExtrasMenuTypes.IMITATOR_SKILL.get(), containerId);
		this.entities = entities;
	}

	@Override
	public boolean stillValid(Player player) {
		// Always valid, so no distance or item check closes this menu.
		return true;
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		// The menu has no slots, so shift-clicking moves nothing.
		return ItemStack.EMPTY;
	}

	public List<ResourceLocation> getEntities() {
		return this.entities;
	}

	@Override
	public boolean clickMenuButton(Player player, int id) {
		// Ids outside 0..size-1 fall through to the default handling; with three entities, id 2
		// picks the third one and id 3 goes to super.
		if (id >= 0 && id < entities.size()) {
			if (player.level().isClientSide()) {
				// The client only acknowledges the click; skills are granted by the server's copy
				// of the menu.
				return true;
			}

			Skills storage = SkillAPI.getSkillsFrom(player);
			// Uses the first learned instance whose skill is an ImitatorSkill, and its cooldown
			// gates the whole grant.
			Optional<ManasSkillInstance> imitatorInstanceOpt = storage.getLearnedSkills().stream()
					.filter(instance -> instance.getSkill() instanceof ImitatorSkill)
					.findFirst();

			if (imitatorInstanceOpt.isEmpty()) {
				return false;
			}

			ManasSkillInstance imitatorInstance = imitatorInstanceOpt.get();
			// Cooldown slot 0 is the one checked here and the one set after a successful grant.
			if (imitatorInstance.onCoolDown(0)) {
				return false;
			}

			ResourceLocation selectedEntity = this.entities.get(id);
			List<ResourceLocation> skillIds = ImitatorSkill.getSkillsForEntity(selectedEntity);
			boolean learntAnything = false;

			// Skills already held or absent from the registry are skipped, so choosing the same
			// entity again adds only what is still missing.
			for (ResourceLocation skillId : skillIds) {
				if (storage.getSkill(skillId).isPresent()) {
					continue;
				}

				ManasSkill skill = SkillAPI.getSkillRegistry().get(skillId);
				if (skill == null) {
					continue;
				}

				TensuraSkillInstance newInstance = new TensuraSkillInstance(skill);
				// Marks the granted instance with its source in the instance tag.
				newInstance.getOrCreateTag().putString("Source", "ImitatorSkill");
				if (SkillHelper.learnSkill(player, newInstance, CONFIG.cooldown)) {
					learntAnything = true;
				}
			}

			// Sound, cooldown, save flag and closing happen only if at least one skill was
			// learned; a choice that adds nothing returns false and leaves the Imitator off
			// cooldown.
			if (learntAnything) {
				player.playNotifySound(TensuraSoundEvents.GENERIC_CAST.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
				imitatorInstance.setCoolDown(CONFIG.cooldown, 0);
				storage.markDirty();
				player.closeContainer();
				return true;
			}

			return false;
		}

		return super.clickMenuButton(player, id);
	}

	/**
	 * Imitator section of the unique-skill config; its cooldown is passed to learnSkill and also
	 * set on the Imitator instance.
	 */
	public static final STExtrasUniqueSkillConfig.Imitator CONFIG = ConfigRegistry.getConfig(STExtrasUniqueSkillConfig.class).Imitator;
}
