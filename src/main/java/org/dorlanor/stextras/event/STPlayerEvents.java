package org.dorlanor.stextras.event;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;

/**
 * Event registry for player progression, skill, race, and equipment events.
 *
 * <p>Each event owns a static {@link Event} field; a public {@code fireXxx}
 * method dispatches it to all registered listeners.</p>
 */
public final class STPlayerEvents {

    private STPlayerEvents() {
    }

    // ------------------------------------------------------------------
    // Callback interfaces (one per slot shape)
    // ------------------------------------------------------------------

    /** Fires when a player crafts items. */
    @FunctionalInterface
    public interface CraftCallback {
        /**
         * The result stack may be shared with the slot; listeners that keep it past the call
         * should copy it.
         */
        void onCraft(ServerPlayer player, ItemStack result);
    }

    /** Fires when a player takes cooked output. */
    @FunctionalInterface
    public interface CookCallback {
        void onCook(ServerPlayer player, ItemStack result);
    }

    /** Fires when a player completes a merchant trade. */
    @FunctionalInterface
    public interface TradeCallback {
        /**
         * The offer and the result are passed separately so listeners can read the trade terms as
         * well as the stack produced.
         */
        void onTrade(ServerPlayer player, MerchantOffer offer, ItemStack result);
    }

    /** Fires when a player completes a smithing operation. */
    @FunctionalInterface
    public interface SmithCallback {
        void onSmith(ServerPlayer player, ItemStack result);
    }

    /** Fires when a player breeds two animals. */
    @FunctionalInterface
    public interface BreedCallback {
        /**
         * Both parents come with the baby so listeners need not look up the pair themselves.
         */
        void onBreed(ServerPlayer player, AgeableMob baby, AgeableMob parentA, AgeableMob parentB);
    }

    // ------------------------------------------------------------------
    // Callback interfaces (player event families)
    // ------------------------------------------------------------------

    /** Fires when a player prestiges. */
    @FunctionalInterface
    public interface PrestigeCallback {
        void onPrestige(ServerPlayer player);
    }

    /** Fires when a player reaches a prestige level. */
    @FunctionalInterface
    public interface PrestigeLevelCallback {
        /**
         * Carries the level reached, unlike PrestigeCallback, which says only that a prestige
         * happened.
         */
        void onPrestigeLevel(ServerPlayer player, int prestigeLevel);
    }

    /** Fires when a player's soul grade changes. */
    @FunctionalInterface
    public interface SoulGradeChangedCallback {
        /**
         * Both values are passed so listeners can compute the delta, e.g. before 2 and after 5
         * gives +3, and can tell a rise from a drop.
         */
        void onSoulGradeChanged(ServerPlayer player, int before, int after);
    }

    /** Fires when a player's reincarnation essence changes. */
    @FunctionalInterface
    public interface ReincarnationEssenceChangedCallback {
        /**
         * Same before/after shape as the soul grade event, so a change from 10 to 4 means 6
         * essence was spent or lost.
         */
        void onReincarnationEssenceChanged(ServerPlayer player, int before, int after);
    }

    /** Fires when a skill is locked or unlocked on a player. */
    @FunctionalInterface
    public interface SkillLockChangedCallback {
        /**
         * One callback covers both directions; locked is true when the skill becomes locked and
         * false when it is unlocked.
         */
        void onSkillLockChanged(ServerPlayer player, ResourceLocation skillId, boolean locked);
    }

    /** Fires when a player completes a quest. */
    @FunctionalInterface
    public interface QuestCompletedCallback {
        void onQuestCompleted(ServerPlayer player, ResourceLocation questId);
    }

    /** Fires when a race prestige completes. */
    @FunctionalInterface
    public interface RacePrestigeCompletedCallback {
        void onRacePrestigeCompleted(ServerPlayer player, ResourceLocation raceId);
    }

    // ---- Skill / mastery callbacks -----------------------------------

    /** Fires when a skill's mastery changes. */
    @FunctionalInterface
    public interface MasteryPointCallback {
        /**
         * Takes a LivingEntity rather than a ServerPlayer, so listeners may receive non-player
         * entities and must check the type before any player-only logic.
         */
        void onMasteryPoint(LivingEntity entity, ManasSkillInstance skill, double before, double after);
    }

    /** Fires when a skill is mastered. */
    @FunctionalInterface
    public interface SkillMasteredCallback {
        void onSkillMastered(LivingEntity entity, ManasSkillInstance skill);
    }

    /**
     * Discriminator for which ManasSkill callback is driving a
     * {@link #fireSkillInteraction skill-interaction event}.
     */
    public enum SkillInteractionType {
        /**
         * The last seven constants share names with SkillInteractionSupport.PassiveCallback;
         * renaming one without the other breaks any code that maps between them.
         */
        PRESS,
        RELEASE,
        TOGGLE_ON,
        BEING_DAMAGED,
        DAMAGE_ENTITY,
        TOUCH_ENTITY,
        TAKEN_DAMAGE,
        EFFECT_ADDED,
        BEING_TARGETED,
        PROJECTILE_HIT
    }

    /** Fires when a skill is interacted with (press/release/toggle/passive callbacks). */
    @FunctionalInterface
    public interface SkillInteractionCallback {
        /**
         * The type tells which ManasSkill hook fired, letting one listener handle both the active
         * and the passive interactions.
         */
        void onSkillInteraction(LivingEntity entity, ManasSkillInstance skill, SkillInteractionType type);
    }

    // ---- Extended feature event callbacks ----------------------------

    /** Fires after a TR-smithing result is produced. */
    @FunctionalInterface
    public interface TRSmithCallback {
        void onTRSmith(ServerPlayer player, ItemStack result);
    }

    /** Fires when a player's race evolves. */
    @FunctionalInterface
    public interface RaceEvolveCallback {
        /**
         * Receives only the new race; the previous race is not passed, so read it before the
         * change if it is needed.
         */
        void onEvolve(ServerPlayer player, ManasRace newRace);
    }

    /** Fires when an entity consumes an item. */
    @FunctionalInterface
    public interface ConsumeCallback {
        /**
         * Like the mastery events, this can fire for any living entity, not just players.
         */
        void onConsume(LivingEntity entity, ItemStack stack);
    }

    /** Fires when a player enchants an item. */
    @FunctionalInterface
    public interface EnchantCallback {
        void onEnchant(ServerPlayer player, ItemStack stack);
    }

    /** Fires on mining station use. */
    @FunctionalInterface
    public interface MiningStationCallback {
        void onMiningStation(ServerPlayer player, ItemStack stack);
    }

    /** Fires on woodcutting. */
    @FunctionalInterface
    public interface WoodcutCallback {
        void onWoodcut(ServerPlayer player, ItemStack stack);
    }

    /** Fires when a player performs a spell binding. */
    @FunctionalInterface
    public interface SpellBindingCallback {
        void onSpellBinding(ServerPlayer player, ResourceLocation skillId);
    }

    /** Fires when an entity's equipment evolves. */
    @FunctionalInterface
    public interface EquipEvolveCallback {
        void onEquipEvolve(LivingEntity entity, ItemStack stack);
    }

    // ------------------------------------------------------------------
    // Event instances backed by architectury EventFactory
    // ------------------------------------------------------------------

    /** Fires when a player crafts items. */
    public static final Event<CraftCallback> CRAFT =
            EventFactory.createLoop(CraftCallback.class);

    /** Fires when a player takes cooked output. */
    public static final Event<CookCallback> COOK =
            EventFactory.createLoop(CookCallback.class);

    /** Fires when a player completes a merchant trade. */
    public static final Event<TradeCallback> TRADE =
            EventFactory.createLoop(TradeCallback.class);

    /** Fires when a player completes a smithing operation. */
    public static final Event<SmithCallback> SMITH =
            EventFactory.createLoop(SmithCallback.class);

    /** Fires when a player breeds two animals. */
    public static final Event<BreedCallback> BREED =
            EventFactory.createLoop(BreedCallback.class);

    /**
     * Every event below uses createLoop, so each registered listener runs in turn and there is no
     * cancel or return value to stop later ones.
     */
    public static final Event<PrestigeCallback> PRESTIGE =
            EventFactory.createLoop(PrestigeCallback.class);

    public static final Event<PrestigeLevelCallback> PRESTIGE_LEVEL =
            EventFactory.createLoop(PrestigeLevelCallback.class);

    public static final Event<SoulGradeChangedCallback> SOUL_GRADE_CHANGED =
            EventFactory.createLoop(SoulGradeChangedCallback.class);

    public static final Event<ReincarnationEssenceChangedCallback> REINCARNATION_ESSENCE_CHANGED =
            EventFactory.createLoop(ReincarnationEssenceChangedCallback.class);

    public static final Event<SkillLockChangedCallback> SKILL_LOCK_CHANGED =
            EventFactory.createLoop(SkillLockChangedCallback.class);

    public static final Event<QuestCompletedCallback> QUEST_COMPLETED =
            EventFactory.createLoop(QuestCompletedCallback.class);

    public static final Event<RacePrestigeCompletedCallback> RACE_PRESTIGE_COMPLETED =
            EventFactory.createLoop(RacePrestigeCompletedCallback.class);

    public static final Event<MasteryPointCallback> MASTERY_POINT =
            EventFactory.createLoop(MasteryPointCallback.class);

    public static final Event<SkillMasteredCallback> SKILL_MASTERED =
            EventFactory.createLoop(SkillMasteredCallback.class);

    public static final Event<SkillInteractionCallback> SKILL_INTERACTION =
            EventFactory.createLoop(SkillInteractionCallback.class);

    public static final Event<TRSmithCallback> TR_SMITH =
            EventFactory.createLoop(TRSmithCallback.class);

    public static final Event<RaceEvolveCallback> RACE_EVOLVE =
            EventFactory.createLoop(RaceEvolveCallback.class);

    public static final Event<ConsumeCallback> CONSUME =
            EventFactory.createLoop(ConsumeCallback.class);

    public static final Event<EnchantCallback> ENCHANT =
            EventFactory.createLoop(EnchantCallback.class);

    public static final Event<MiningStationCallback> MINING_STATION =
            EventFactory.createLoop(MiningStationCallback.class);

    public static final Event<WoodcutCallback> WOODCUT =
            EventFactory.createLoop(WoodcutCallback.class);

    public static final Event<SpellBindingCallback> SPELL_BINDING =
            EventFactory.createLoop(SpellBindingCallback.class);

    public static final Event<EquipEvolveCallback> EQUIP_EVOLVE =
            EventFactory.createLoop(EquipEvolveCallback.class);

    // ------------------------------------------------------------------
    // Dispatch entry points
    // ------------------------------------------------------------------

    public static void fireCraft(ServerPlayer player, ItemStack result) {
        // The invoker runs listeners synchronously on the caller's thread, so a listener exception
        // propagates back into the calling code.
        CRAFT.invoker().onCraft(player, result);
    }

    public static void fireCook(ServerPlayer player, ItemStack result) {
        COOK.invoker().onCook(player, result);
    }

    public static void fireTrade(ServerPlayer player, MerchantOffer offer, ItemStack result) {
        TRADE.invoker().onTrade(player, offer, result);
    }

    public static void fireSmith(ServerPlayer player, ItemStack result) {
        SMITH.invoker().onSmith(player, result);
    }

    public static void fireBreed(ServerPlayer player, AgeableMob baby, AgeableMob parentA, AgeableMob parentB) {
        BREED.invoker().onBreed(player, baby, parentA, parentB);
    }

    public static void firePrestige(ServerPlayer player) {
        PRESTIGE.invoker().onPrestige(player);
    }

    public static void firePrestigeLevel(ServerPlayer player, int prestigeLevel) {
        PRESTIGE_LEVEL.invoker().onPrestigeLevel(player, prestigeLevel);
    }

    public static void fireSoulGradeChanged(ServerPlayer player, int before, int after) {
        SOUL_GRADE_CHANGED.invoker().onSoulGradeChanged(player, before, after);
    }

    public static void fireReincarnationEssenceChanged(ServerPlayer player, int before, int after) {
        REINCARNATION_ESSENCE_CHANGED.invoker().onReincarnationEssenceChanged(player, before, after);
    }

    public static void fireSkillLockChanged(ServerPlayer player, ResourceLocation skillId, boolean locked) {
        SKILL_LOCK_CHANGED.invoker().onSkillLockChanged(player, skillId, locked);
    }

    public static void fireQuestCompleted(ServerPlayer player, ResourceLocation questId) {
        QUEST_COMPLETED.invoker().onQuestCompleted(player, questId);
    }

    public static void fireRacePrestigeCompleted(ServerPlayer player, ResourceLocation raceId) {
        RACE_PRESTIGE_COMPLETED.invoker().onRacePrestigeCompleted(player, raceId);
    }

    public static void fireMasteryPoint(LivingEntity entity, ManasSkillInstance skill, double before, double after) {
        MASTERY_POINT.invoker().onMasteryPoint(entity, skill, before, after);
    }

    public static void fireSkillMastered(LivingEntity entity, ManasSkillInstance skill) {
        SKILL_MASTERED.invoker().onSkillMastered(entity, skill);
    }

    /**
     * The caller chooses the type; nothing here checks that the skill actually overrides the
     * matching ManasSkill method.
     */
    public static void fireSkillInteraction(LivingEntity entity, ManasSkillInstance skill, SkillInteractionType type) {
        SKILL_INTERACTION.invoker().onSkillInteraction(entity, skill, type);
    }

    public static void fireTRSmith(ServerPlayer player, ItemStack result) {
        TR_SMITH.invoker().onTRSmith(player, result);
    }

    public static void fireRaceEvolve(ServerPlayer player, ManasRace newRace) {
        // The fire method name differs from the callback method onEvolve; keep both in mind when
        // searching for usages.
        RACE_EVOLVE.invoker().onEvolve(player, newRace);
    }

    public static void fireConsume(LivingEntity entity, ItemStack stack) {
        CONSUME.invoker().onConsume(entity, stack);
    }

    public static void fireEnchant(ServerPlayer player, ItemStack stack) {
        ENCHANT.invoker().onEnchant(player, stack);
    }

    public static void fireMiningStation(ServerPlayer player, ItemStack stack) {
        MINING_STATION.invoker().onMiningStation(player, stack);
    }

    public static void fireWoodcut(ServerPlayer player, ItemStack stack) {
        WOODCUT.invoker().onWoodcut(player, stack);
    }

    public static void fireSpellBinding(ServerPlayer player, ResourceLocation skillId) {
        SPELL_BINDING.invoker().onSpellBinding(player, skillId);
    }

    public static void fireEquipEvolve(LivingEntity entity, ItemStack stack) {
        EQUIP_EVOLVE.invoker().onEquipEvolve(entity, stack);
    }
}
