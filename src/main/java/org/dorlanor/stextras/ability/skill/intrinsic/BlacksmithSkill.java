/*
 * An intrinsic skill that, on a press by a server player, opens the smithing bench menu without a
 * bench block, adds a mastery point and sets a cooldown. Once mastered, it can also be toggled.
 * While toggled, each tick refreshes Haste II, and the skill switches itself off with a red
 * message when magicule runs out.
 */
package org.dorlanor.stextras.ability.skill.intrinsic;

import dev.architectury.registry.menu.MenuRegistry;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.block.SmithingBenchBlock;
import io.github.manasmods.tensura.menu.SmithingBenchMenu;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;

import org.dorlanor.stextras.config.ability.skill.STExtrasIntrinsicSkillConfig;
import org.jetbrains.annotations.Nullable;

public class BlacksmithSkill extends Skill {
    public BlacksmithSkill(){
        super(SkillType.INTRINSIC);
    }
    @Nullable
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("stextras", "textures/skill/intrinsic/blacksmith_skill.png");
    }


    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        // Ticking happens only while toggled on.
        return instance.isToggled();
    }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        if (EnergyHelper.isOutOfEnergy(entity, instance, 0)) {
            if (entity instanceof Player player) {
                player.sendSystemMessage(Component.translatable("tensura.skill.lack_magicule.toggled_off", new Object[]{instance.getSkill().getName()}).setStyle(Style.EMPTY.withColor(ChatFormatting.RED)));
            }

            instance.setToggled(false);
        } else {
            // Amplifier 1 is Haste II, lasting 240 ticks and renewed on each onTick call.
            entity.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, 240, 1, false, false, false));
        }

    }

    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        // Applies the effect immediately and runs the energy check, so toggling on with no
        // magicule turns the skill straight back off.
        this.onTick(instance, entity);
    }

    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        MobEffectInstance effect = entity.getEffect(MobEffects.DIG_SPEED);
        // Only Haste of level II or lower is removed, so a stronger Haste from another source
        // survives the toggle-off.
        if (effect != null && effect.getAmplifier() <= 1) {
            entity.removeEffect(MobEffects.DIG_SPEED);
        }

    }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return instance.isMastered(entity);
    }


    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {


        if (!(entity instanceof ServerPlayer)) {
            return;
        } else {
            ServerPlayer player = (ServerPlayer)entity;
            Component title = SmithingBenchBlock.TITLE;
            // ContainerLevelAccess.NULL leaves the menu unbound to any block position, and the
            // empty buffer writer sends no extra data.
            MenuRegistry.openExtendedMenu(player, new SimpleMenuProvider((id, inv, p) -> {
                return new SmithingBenchMenu(id, inv, ContainerLevelAccess.NULL);
            }, title), (buf) -> {
            });
            player.swing(InteractionHand.MAIN_HAND);
            instance.addMasteryPoint(entity);
            // Mastery is checked after the point is added, so the press that completes mastery
            // already gets the mastered cooldown.
            if (!instance.isMastered(entity)) {
                instance.setCoolDown(CONFIG.cooldown, 0);
            } else {
                instance.setCoolDown(CONFIG.cooldownMastered, 0);
            }

        }

    }

    public static final STExtrasIntrinsicSkillConfig.Blacksmith CONFIG = ConfigRegistry.getConfig(STExtrasIntrinsicSkillConfig.class).Blacksmith;
}
