/*
 * An extra skill used by holding its key: while held, it keeps an Earthen Sense effect on the
 * user, and every three seconds it grants a mastery point and drains magicule. It ends with a
 * cooldown when released early, when energy runs out, or when the configured hold time passes. The
 * first construction adds 256 x-ray factories to the shared client list. Each factory reads one
 * block_outlines config entry by index and yields an outline only while the player has the effect.
 * Entries are parsed once per distinct string and cached, and the radius grows with the effect
 * amplifier.
 */
package org.dorlanor.stextras.ability.skill.extra;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.SkillClientUtils;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.dorlanor.stextras.Stextras;
import org.dorlanor.stextras.config.ability.skill.STExtrasExtraSkillConfig;
import org.dorlanor.stextras.registary.effects.STExtrasMobEffects;
import org.jetbrains.annotations.Nullable;

public class KeenNoseSkill extends Skill {
    public KeenNoseSkill() {
        super(Skill.SkillType.EXTRA);
        registerKeenNoseXrayTypes();
    }

    public static final STExtrasExtraSkillConfig.KeenNose CONFIG = ConfigRegistry.getConfig(STExtrasExtraSkillConfig.class).KeenNose;
    /**
     * Fixed number of factories registered, so block_outlines entries past index 255 never produce
     * an outline.
     */
    private static final int MAX_CONFIGURED_XRAY_TYPES = 256;
    /**
     * Keyed by the raw config string and also holding Optional.empty for failed entries, so each
     * bad string is parsed, and its warning logged, only once.
     */
    private static final Map<String, Optional<KeenNoseXrayOutline>> XRAY_OUTLINE_CACHE = new ConcurrentHashMap<>();
    /**
     * Prevents later instances from appending another 256 factories to the shared list.
     */
    private static boolean xrayTypesRegistered;

    @Nullable
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("stextras", "textures/skill/extra/keen_nose_skill.png");
    }

    /**
     * heldTicks counts ticks since the press; returning false ends the hold. With hold_duration
     * 10, the energy check runs at ticks 0, 20, 40 and so on, and the hold is cut at tick 200.
     */
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {

        // Check if we have enough magicule every 20 ticks (1 second)
        if (heldTicks % 20 == 0 && EnergyHelper.isOutOfEnergy(entity, instance, 0)) {
            // Running out of magicule is treated like a release, so the effect is removed and the
            // cooldown still applies.
            handleDeactivate(instance, entity);
            return false;
        }


        // Get hold duration based on mastered status
        boolean isMastered = instance.isMastered(entity);
        int holdDuration = isMastered ? CONFIG.hold_duration_mastered : CONFIG.hold_duration;
        // A mastered user gets amplifier 1, which xrayRadius turns into a wider outline radius.
        int amplifier = isMastered ? 1 : 0;

        // Hold duration is configured in seconds; there are 20 ticks per second
        if (heldTicks >= (holdDuration * 20) ) {
            // Duration exceeded, force deactivation
            entity.sendSystemMessage(Component.translatable("stextras.skill.keen_nose.duration_exceeded"));
            handleDeactivate(instance, entity);
            return false;
        }
        // Apply Earthen Sense effect
        entity.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(STExtrasMobEffects.EARTHEN_SENSE), holdDuration, amplifier, false, false, false));

        // Called every 3 seconds (= 60 ticks)
        if (heldTicks > 0 && heldTicks % 60 == 0) {
            // Add mastery point
            addMasteryPoint(instance, entity);

            // No cost or mastery point is given at tick 0, so a hold released before tick 60 costs
            // nothing.
            EnergyHelper.drainEnergy(entity, null, CONFIG.magicule_cost, false,
                    EnergyHelper.DrainType.MAGICULE, EnergyHelper.GainType.NONE);
        }
        return true;
    }

    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {

        // Get hold duration based on mastered status
        boolean isMastered = instance.isMastered(entity);
        int holdDuration = isMastered ? CONFIG.hold_duration_mastered : CONFIG.hold_duration;


        // At or past the limit, onHeld has already run handleDeactivate, so this check keeps that
        // case from setting the cooldown a second time.
        if (heldTicks < (holdDuration*20)) {
            handleDeactivate(instance, entity);
        }

    }
    private void handleDeactivate(ManasSkillInstance instance, LivingEntity entity){

        // Removing the effect first makes every x-ray factory return null from the next query.
        entity.removeEffect(STExtrasMobEffects.EARTHEN_SENSE);

        // Apply cooldown based on mastered status
        boolean isMastered = instance.isMastered(entity);

        if(isMastered)
            instance.setCoolDown(CONFIG.cooldownMastered, 0);
        else
            instance.setCoolDown(CONFIG.cooldown, 0);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity livingEntity) {
        // The skill works only through holding, never as a toggle.
        return false;
    }

    private static void registerKeenNoseXrayTypes() {
        if (xrayTypesRegistered) {
            return;
        }

        xrayTypesRegistered = true;
        for (int i = 0; i < MAX_CONFIGURED_XRAY_TYPES; i++) {
            // The lambda needs an effectively final copy; capturing i directly would not compile.
            int configIndex = i;
            SkillClientUtils.XRAY_TYPES.add(player -> createXrayType(player, configIndex));
        }
    }

    @Nullable
    private static SkillClientUtils.XrayType createXrayType(Player player, int configIndex) {
        MobEffectInstance effect = player.getEffect(TensuraMobEffects.getReference(STExtrasMobEffects.EARTHEN_SENSE));
        if (effect == null) {
            return null;
        }

        List<String> entries = CONFIG.block_outlines;
        if (entries == null || configIndex >= entries.size()) {
            return null;
        }

        String raw = entries.get(configIndex);
        if (raw == null || raw.isBlank()) {
            return null;
        }

        Optional<KeenNoseXrayOutline> outline = XRAY_OUTLINE_CACHE.computeIfAbsent(raw, KeenNoseSkill::parseBlockOutline);
        if (outline.isEmpty()) {
            return null;
        }

        KeenNoseXrayOutline value = outline.get();
        // The radius is recomputed from the current effect on each call; the colour and alpha come
        // from the cached parse.
        return new SkillClientUtils.XrayType(value::matches, xrayRadius(effect), value.red, value.green, value.blue, value.alpha);
    }

    /**
     * Format is block ids joined by commas, a colour, and an optional alpha, separated by bars.
     * For example, "minecraft:iron_ore,minecraft:gold_ore|#FF8000|0.5" gives two blocks, red 1.0,
     * green about 0.502, blue 0 and alpha 0.5. Parts after the third are ignored.
     */
    private static Optional<KeenNoseXrayOutline> parseBlockOutline(String raw) {
        String[] parts = raw.split("\\|");
        if (parts.length < 2) {
            Stextras.LOGGER.warn("Skipping Keen Nose block outline '{}': expected 'block_id[,block_id...]|#RRGGBB'.", raw);
            return Optional.empty();
        }

        int color;
        try {
            color = parseRgbColor(parts[1]);
        } catch (IllegalArgumentException e) {
            Stextras.LOGGER.warn("Skipping Keen Nose block outline '{}': {}.", raw, e.getMessage());
            return Optional.empty();
        }

        float alpha = 1.0F;
        if (parts.length >= 3) {
            try {
                // Out-of-range values are clamped rather than rejected, so "1.5" becomes 1.0.
                // Non-numeric text rejects the whole entry.
                alpha = clamp(Float.parseFloat(parts[2].trim()), 0.0F, 1.0F);
            } catch (NumberFormatException e) {
                Stextras.LOGGER.warn("Skipping Keen Nose block outline '{}': alpha must be a decimal between 0 and 1.", raw);
                return Optional.empty();
            }
        }

        Set<Block> blocks = new HashSet<>();
        for (String rawId : parts[0].split(",")) {
            ResourceLocation id = ResourceLocation.tryParse(rawId.trim());
            if (id == null) {
                Stextras.LOGGER.warn("Skipping invalid Keen Nose block id '{}' in '{}'.", rawId.trim(), raw);
                continue;
            }

            Block block = BuiltInRegistries.BLOCK.get(id);
            // Ids that resolve to air, including air itself, are dropped without a warning.
            if (block != Blocks.AIR) {
                blocks.add(block);
            }
        }

        // An entry with no usable block is discarded silently and cached as empty.
        if (blocks.isEmpty()) {
            return Optional.empty();
        }

        return Optional.of(new KeenNoseXrayOutline(Set.copyOf(blocks),
                colorComponent(color, 16),
                colorComponent(color, 8),
                colorComponent(color, 0),
                alpha));
    }

    private static int parseRgbColor(String raw) {
        // Accepts a "#" prefix, a "0x" or "0X" prefix, or none; exactly six hex digits must
        // follow. "#FFF" is rejected, and "0x00FF00" gives 65280.
        String color = raw.trim();
        if (color.startsWith("#")) {
            color = color.substring(1);
        } else if (color.startsWith("0x") || color.startsWith("0X")) {
            color = color.substring(2);
        }

        if (color.length() != 6) {
            throw new IllegalArgumentException("color must be #RRGGBB");
        }

        try {
            return Integer.parseInt(color, 16);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("color must be #RRGGBB", e);
        }
    }

    private static int xrayRadius(MobEffectInstance effect) {
        // A negative multiplier is treated as 0 and a base below 1 as 1. With base 8, multiplier
        // 0.5 and amplifier 1, the radius is 8 * 1.5 = 12; the result is rounded up and kept
        // within 1 to 64.
        double multiplier = Math.max(0.0D, CONFIG.xray_radius_amplifier_multiplier);
        double amplifiedRadius = Math.max(1, CONFIG.xray_radius)
                * (1.0D + Math.max(0, effect.getAmplifier()) * multiplier);
        return Math.max(1, Math.min(64, (int) Math.ceil(amplifiedRadius)));
    }

    private static float colorComponent(int color, int shift) {
        // Shift 16 gives red, 8 green and 0 blue. For 0xFF8000 with shift 8, the byte is 0x80 =
        // 128, giving about 0.502.
        return ((color >> shift) & 0xFF) / 255.0F;
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    private record KeenNoseXrayOutline(Set<Block> blocks, float red, float green, float blue, float alpha) {
        private boolean matches(BlockState state) {
            // Matches by block alone, so every state of a listed block is outlined.
            return blocks.contains(state.getBlock());
        }
    }
}
