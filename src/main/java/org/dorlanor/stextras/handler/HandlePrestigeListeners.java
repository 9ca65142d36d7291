/*
 * Turns game events into quest progress for players. Each listener registered by init maps an
 * event to an objective kind plus one or more registry ids, then passes it to an incrementMatching
 * overload or to completeMatchingThreshold. Those resolve the acting entity to a server player,
 * either directly or through subordinate ownership, and prepare that player's quest store. They
 * may then start race-prestige quests for the current race, filter active quests by kind, ids,
 * context filters and subordinate mode, and add progress, complete quests and grant rewards.
 * Finally they send the store to the client when it is dirty.
 */
package org.dorlanor.stextras.handler;

import dev.architectury.event.EventResult;
import dev.architectury.event.events.common.BlockEvent;
import dev.architectury.event.events.common.EntityEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.registry.registries.Registrar;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.battlewill.Battlewill;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.ability.magic.spiritual.SpiritualMagic;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.event.TensuraEntityEvents;
import io.github.manasmods.tensura.event.TensuraSkillEvents;
import io.github.manasmods.tensura.event.TensuraSpiritEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.SubordinateHelper;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

import org.dorlanor.stextras.config.STPrestigeConfig;
import org.dorlanor.stextras.event.STPlayerEvents;
import org.dorlanor.stextras.net.S2C.STExtrasBossKillsSync;
import org.dorlanor.stextras.net.STExtrasQuestSync;
import org.dorlanor.stextras.quest.assignment.PlayerQuestAssignmentService;
import org.dorlanor.stextras.quest.assignment.RacePrestigeAssignmentService;
import org.dorlanor.stextras.quest.assignment.RepeatableQuestService;
import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.quest.definition.QuestDefinition;
import org.dorlanor.stextras.quest.definition.QuestObjectiveType;
import org.dorlanor.stextras.quest.definition.QuestSubordinateMode;
import org.dorlanor.stextras.quest.definition.TensuraMasteryTypeIds;
import org.dorlanor.stextras.quest.definition.TensuraQuestTargetIds;
import org.dorlanor.stextras.quest.race.RaceMessages;
import org.dorlanor.stextras.quest.registry.QuestRegistry;
import org.dorlanor.stextras.quest.reward.QuestRewardService;
import org.dorlanor.stextras.quest.schedule.QuestScheduleEvents;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.storage.quest.ISTExtrasQuests;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;
import org.dorlanor.stextras.utils.EntityTagUtil;
import org.dorlanor.stextras.utils.PrestigeUtils;
import org.dorlanor.stextras.utils.TextUtil;
import org.jetbrains.annotations.Nullable;

/**
 * Static-only holder of the listeners and their helpers; the private constructor blocks
 * instantiation.
 */
public final class HandlePrestigeListeners {
    private HandlePrestigeListeners() {}
    /**
     * Config read at event time for killOwnedEntities, questPriority, questsUseSmallCaps and
     * ImmediateRaceQuests.
     */
    public static final STPrestigeConfig CONFIG_PRESTIGE = ConfigRegistry.getConfig(STPrestigeConfig.class);

    /**
     * Registers every listener group; quest progress is only tracked for events that fire after
     * this has run.
     */
    public static void init() {
        registerKill();
        registerMine();
        registerFarm();
        registerPrestigeBusListeners();
        registerTensuraListeners();
        registerOwnTest();
    }

    /**
     * Credits kills to a player or to a subordinate of one. An entity counts as owned if it has a
     * permanent owner or carries the "stextras_had_owner" tag, so an entity that lost its
     * permanent owner before dying still counts as owned.
     */
    private static void registerKill() {
        EntityEvent.LIVING_DEATH.register((killed, source) -> {
            var existence = TensuraStorages.getExistenceFrom(killed);
            var hadOwnerBeforeCleanup = killed.getTags().contains("stextras_had_owner");
            var hasPermanentOwner = existence.getPermanentOwner() != null;
            var wasOwned = hasPermanentOwner || hadOwnerBeforeCleanup;

            // Only deaths with a living causing entity are considered; deaths without one fall
            // through to the final pass.
            if (source.getEntity() instanceof LivingEntity actor) {
                Optional<QuestProgressSource> progressSource = questProgressSource(actor);
                if (progressSource.isEmpty()) return EventResult.pass(); // Not a player or a subordinate of one

                // The killed entity's type id is the id that KILL quests are matched against.
                ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(killed.getType());
                var player = progressSource.get().owner();

                // Owned kills are skipped unless the config allows them; the boss-kill sync below
                // runs either way.
                if (!wasOwned || CONFIG_PRESTIGE.killOwnedEntities) {
                    incrementMatching(progressSource.get(), QuestObjectiveType.KILL, id, 1, killed);
                }

                // The owning player gets the current boss-kill count after every kill credited to
                // them or their subordinate, even when the kill added no progress.
                STExtrasBossKillsSync.sendTo(player, PrestigeUtils.getBossKillCount(player));
            }
            return EventResult.pass();
        });
    }

    /**
     * MINE objectives: every break by a server player yields the block id with count 1 plus the
     * summed counts of non-block drop items, and each id gets its own progress pass.
     */
    private static void registerMine() {
        BlockEvent.BREAK.register((world, pos, state, player, xp) -> {
            if (world instanceof ServerLevel serverLevel && player instanceof ServerPlayer sp) {
                Map<ResourceLocation, Integer> targets = collectBlockBreakTargets(serverLevel, pos, state, sp);
                if (targets.isEmpty()) return EventResult.pass();
                // Breaks where the held tool's enchantments make the block drop itself, when it
                // would not drop itself without them, give no MINE credit at all. Silk-touched ore
                // is the typical case.
                if (isSilkTouchLikeEffect(serverLevel, pos, state, sp)) return EventResult.pass();

                // A quest whose types list both the block and a drop item matches in two passes.
                // Breaking coal ore that drops one coal yields {coal_ore:1, coal:1}, so such a
                // quest gains 2.
                for (Map.Entry<ResourceLocation, Integer> entry : targets.entrySet()) {
                    incrementMatchingBlock(sp, QuestObjectiveType.MINE, entry.getKey(), entry.getValue(), state);
                }
                return EventResult.pass();
            }
            return EventResult.pass();
        });
    }

    /**
     * FARM objectives use a second listener on the same break event, with its own drop roll and no
     * silk-touch check. Which states count is decided later in matchesBlockStage, which by default
     * accepts only fully grown stages.
     */
    private static void registerFarm() {
        BlockEvent.BREAK.register((world, pos, state, player, xp) -> {
            if (world instanceof ServerLevel serverLevel && player instanceof ServerPlayer sp) {
                Map<ResourceLocation, Integer> targets = collectBlockBreakTargets(serverLevel, pos, state, sp);

                for (Map.Entry<ResourceLocation, Integer> entry : targets.entrySet()) {
                    incrementMatchingBlock(sp, QuestObjectiveType.FARM, entry.getKey(), entry.getValue(), state);
                }
                return EventResult.pass();
            }
            return EventResult.pass();
        });
    }

    private static void registerTensuraListeners() {
        // NAME quest
        //noinspection DataFlowIssue
        TensuraEntityEvents.NAMING_EVENT.register((entity, player, xpCost, moneyCost, namingType, name) -> {
            // Naming credit goes to the naming server player only; subordinates cannot earn it
            // here.
            if (player instanceof ServerPlayer sp) {
                var type = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
                incrementMatching(sp, QuestObjectiveType.NAME, type, 1, entity);
            }
            return EventResult.pass();
        });

        // SPIRITUAL_DAMAGE quest
        //noinspection DataFlowIssue
        TensuraEntityEvents.SPIRITUAL_HURT_EVENT.register((entity, source, amount, damage, finalAmount, damageSource) -> {
            if (source instanceof LivingEntity actor) {
                var type = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
                // Spiritual damage is rounded to whole points with a floor of 1: 0.3 gives 1 and
                // 2.6 gives 3.
                int delta = Math.max(1, Math.round(amount));
                incrementMatching(actor, QuestObjectiveType.SPIRITUAL_DAMAGE, type, delta, entity);
            }
            return EventResult.pass();
        });

        // DAMAGE quest
        //noinspection DataFlowIssue
        TensuraEntityEvents.LIVING_POST_DAMAGE.register((entity, source, amount) -> {
            // getEntity is the responsible entity, such as the shooter of a projectile, so ranged
            // hits credit the attacker or its owner.
            if (source.getEntity() instanceof LivingEntity actor) {
                var type = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
                // Math.round on the float amount rounds halves up: 4.5 becomes 5, and anything
                // below 1.5 becomes 1.
                int delta = Math.max(1, Math.round(amount));          // treat rounded damage as "points"
                incrementMatchingDamage(actor, type, delta, entity, source); // helper with target
            }
        });

        // POSSESS quest
        TensuraEntityEvents.POSSESSION_EVENT.register((target, possessor) -> {
            // Possession progress is credited only when a server player possesses a living target.
            if (possessor instanceof ServerPlayer sp && target instanceof LivingEntity livingTarget) {
                var type = BuiltInRegistries.ENTITY_TYPE.getKey(livingTarget.getType());
                incrementMatching(sp, QuestObjectiveType.POSSESS, type, 1, livingTarget);
            }
            return EventResult.pass();
        });

        // Whichever side is a server player is credited, and the source is preferred when both
        // are. If only the target is a player, the source becomes the entity counted as plundered.
        TensuraSkillEvents.SKILL_PLUNDER.register((target, source, copied, skill) -> {
            ServerPlayer player = null;
            if (source instanceof ServerPlayer s) player = s;
            else if (target instanceof ServerPlayer t) player = t;
            // With source = player and target = zombie the zombie is counted; with source = zombie
            // and target = player the zombie is still counted.
            Entity plunderTarget = (player == source) ? target : source;
            LivingEntity livingTarget = (plunderTarget instanceof LivingEntity living) ? living : null;
            // The skill arrives as a possibly null Optional; both absence cases collapse to null,
            // which progressPlunder skips.
            ManasSkill plunderedSkill = (skill != null && skill.isPresent()) ? skill.get() : null;
            if (player != null) {
                progressPlunder(player, livingTarget, plunderedSkill);
            }
            return EventResult.pass();
        });

        TensuraSpiritEvents.SPIRIT_UPDATE.register((entity, element, level) -> {
            // Progress is only attempted when both the element and the spirit level are present.
            if (entity instanceof ServerPlayer sp && element != null && element.isPresent() && level != null && level.isPresent()) {
                progressSpiritContract(sp, element.get(), level.get());
            }
            return EventResult.pass();
        });

        //EP_REACH quest
        //noinspection DataFlowIssue
        TensuraEntityEvents.ATTRIBUTE_BASE_CHANGE_EVENT.register((entity, attribute, before, after) -> {
            if (entity instanceof LivingEntity living && (living.getServer() != null)) {
                // The EP check is handed to the server task queue rather than being computed
                // inside the attribute event itself.
                living.getServer().execute(() -> checkEpReach(living));
            }
            return EventResult.pass();
        });
    }

    // TESTING
    private static void registerOwnTest() {
        QuestScheduleEvents.SYNC.register((server, snapshot, isMaster) -> {
            server.getPlayerList().getPlayers().forEach(player -> {
            });
        });
    }

    // PRESTIGE BUS LISTENERS
    private static void registerPrestigeBusListeners() {
        // Crafted and smelted results taken, as the host reports them
        PlayerEvent.CRAFT_ITEM.register((player, constructed, inventory) -> {
            // Re-fires the host craft and smelt events on the STPlayerEvents bus, so the CRAFT and
            // COOK listeners below handle them.
            if (player instanceof ServerPlayer sp) STPlayerEvents.fireCraft(sp, constructed);
        });
        PlayerEvent.SMELT_ITEM.register((player, smelted) -> {
            if (player instanceof ServerPlayer sp) STPlayerEvents.fireCook(sp, smelted);
        });

        // CRAFT quest
        STPlayerEvents.CRAFT.register((player, result) -> {
            // The Object cast keeps the pattern match legal whatever player type the event
            // declares.
            if ((Object) player instanceof ServerPlayer sp) {
                var id = BuiltInRegistries.ITEM.getKey(result.getItem());
                // Progress equals the result stack size, so taking 4 planks adds 4. There is no
                // target, so entity filters on the quest are skipped.
                incrementMatching(sp, QuestObjectiveType.CRAFT, id, result.getCount(), null);
            }
        });

        // COOK quest
        STPlayerEvents.COOK.register((player, result) -> {
            if ((Object) player instanceof ServerPlayer sp) {
                var id = BuiltInRegistries.ITEM.getKey(result.getItem());
                incrementMatching(sp, QuestObjectiveType.COOK, id, result.getCount(), null);
            }
        });

        // TRADE quest
        STPlayerEvents.TRADE.register((player, offer, result) -> {
            if ((Object) player instanceof ServerPlayer sp) {
                // The reported result is preferred over the offer's result. If both are missing,
                // the empty stack is ignored.
                ItemStack out = (result != null) ? result : (offer != null ? offer.getResult() : ItemStack.EMPTY);
                if (!out.isEmpty()) {
                    var id = BuiltInRegistries.ITEM.getKey(out.getItem());
                    incrementMatching(sp, QuestObjectiveType.TRADE, id, out.getCount(), null);
                }
            }
        });

        // SMITH quest
        STPlayerEvents.SMITH.register((player, result) -> {
            if ((Object) player instanceof ServerPlayer sp) {
                var id = BuiltInRegistries.ITEM.getKey(result.getItem());
                incrementMatching(sp, QuestObjectiveType.SMITH_MINECRAFT, id, result.getCount(), null);
            }
        });

        // BREED quest
        STPlayerEvents.BREED.register((player, baby, mother, father) -> {
            if ((Object) player instanceof ServerPlayer sp) {
                var id = BuiltInRegistries.ENTITY_TYPE.getKey(baby.getType());
                incrementMatching(sp, QuestObjectiveType.BREED, id, 1, baby);
            }
        });

        // CONSUME quest
        STPlayerEvents.CONSUME.register((player, food) -> {
            // No ServerPlayer check is made here; the LivingEntity overload resolves an owner and
            // drops the event if there is none.
            if (food != null && !food.isEmpty()) {
                var id = BuiltInRegistries.ITEM.getKey(food.getItem());
                incrementMatching(player, QuestObjectiveType.CONSUME, id, food.getCount(), null);
            }
        });

        // ENCHANT quest
        STPlayerEvents.ENCHANT.register((player, stack) -> {
            if (stack != null && !stack.isEmpty()) {
                // The matching in progressEnchant covers the item id, every enchantment id on it,
                // and level filters.
                progressEnchant(player, stack);
            }
        });

        // MINING_STATION quest (Mining Station output)
        STPlayerEvents.MINING_STATION.register((player, stack) -> {
            // Mining Station output is counted per item and stack size, separately from MINE
            // breaks.
            if ((Object) player instanceof ServerPlayer sp && stack != null && !stack.isEmpty()) {
                var id = BuiltInRegistries.ITEM.getKey(stack.getItem());
                incrementMatching(sp, QuestObjectiveType.MINING_STATION, id, stack.getCount(), null);
            }
        });

        // WOODCUT quest
        STPlayerEvents.WOODCUT.register((player, stack) -> {
            if ((Object) player instanceof ServerPlayer sp && stack != null && !stack.isEmpty()) {
                var id = BuiltInRegistries.ITEM.getKey(stack.getItem());
                incrementMatching(sp, QuestObjectiveType.WOODCUT, id, stack.getCount(), null);
            }
        });

        STPlayerEvents.SPELL_BINDING.register((player, skillId) -> {
            if ((Object) player instanceof ServerPlayer sp && skillId != null) {
                // The bound skill's id is used directly as the target type, one point per binding.
                incrementMatching(sp, QuestObjectiveType.SPELL_BINDING, skillId, 1, null);
            }
        });

        STPlayerEvents.EQUIP_EVOLVE.register((player, stack) -> {
            // Evolving equipment counts 1 per event, whatever the stack size.
            if (stack != null && !stack.isEmpty()) {
                var id = BuiltInRegistries.ITEM.getKey(stack.getItem());
                incrementMatching(player, QuestObjectiveType.EQUIP_EVOLVE, id, 1, null);
            }
        });

        // Mastery-point changes, mastery events and skill interactions all route to one handler.
        // That handler acts only once the skill reports mastered, so any of these events can
        // trigger mastery quests.
        STPlayerEvents.MASTERY_POINT.register((player, skillInstance, before, after) -> progressMasteredSkillQuests(player, skillInstance));

        STPlayerEvents.SKILL_MASTERED.register((player, skillInstance) -> progressMasteredSkillQuests(player, skillInstance));

        STPlayerEvents.SKILL_INTERACTION.register((player, skillInstance, interactionType) -> progressMasteredSkillQuests(player, skillInstance));

        // TR_SMITH quest (Tensura smithing result)
        STPlayerEvents.TR_SMITH.register((player, result) -> {
            if ((Object) player instanceof ServerPlayer sp) {
                var id = BuiltInRegistries.ITEM.getKey(result.getItem());
                // Tensura smithing results feed SMITH_TENSURA, kept apart from vanilla
                // SMITH_MINECRAFT.
                incrementMatching(sp, QuestObjectiveType.SMITH_TENSURA, id, result.getCount(), null);
            }
        });

        // Race bootstrap (not a quest by itself)
        STPlayerEvents.RACE_EVOLVE.register((player, race) -> {
            if ((Object) player instanceof ServerPlayer sp) {
                // A race whose prestige set is already completed gets no lore message and no
                // reassignment.
                if (STExtarsStorage.Quests.get(sp).hasCompletedRace(race.getRegistryName())) return;
                RaceMessages.send(player, race.getRegistryName(), RaceMessages.Kind.LORE);
                PlayerQuestAssignmentService.ensureRacePrestigeForCurrentRace(sp, true);
            }
        });
    }

    /**
     * Advances MASTER, MASTER_TYPE, MASTER_TYPE_MAGIC and MASTER_SUBTYPE_MAGIC quests for a
     * mastered skill. All passes share one prepared store and a single sync at the end. The cheap
     * relevance check runs first, so skills no quest cares about skip the assignment work done by
     * prepareQuestProgress.
     */
    private static void progressMasteredSkillQuests(LivingEntity actor, ManasSkillInstance skillInstance) {
        if (skillInstance == null || !skillInstance.isMastered(actor)) return;

        ManasSkill masteredSkill = skillInstance.getSkill();
        ResourceLocation specificSkillId = SkillAPI.getSkillRegistry().getId(masteredSkill);
        if (specificSkillId == null) return;

        Optional<QuestProgressSource> progressSource = questProgressSource(actor);
        if (progressSource.isEmpty()) return;
        var player = progressSource.get().owner();
        // The unprepared store is enough for the relevance check; it is replaced by the prepared
        // one right after.
        var store = ((ISTExtrasQuests) player).stextras$getQuests();
        if (!hasRelevantMasteryTarget(player, store, specificSkillId, masteredSkill)) return;

        store = prepareQuestProgress(player);
        // The skill id is the dedupe key for the type-based passes. Mastering two different fire
        // spells adds 2 to a magic-type quest, while repeated events for one spell add nothing
        // more.
        String uniqueKey = specificSkillId.toString();

        incrementMatchingPrepared(progressSource.get(), store, QuestObjectiveType.MASTER, specificSkillId, 1, actor, null, null);

        // Skill and Battlewill are exclusive branches. Magic is tested separately, so a skill that
        // passes both checks advances both kinds.
        if (masteredSkill instanceof Skill tensuraSkill) {
            incrementMatchingPrepared(progressSource.get(), store, QuestObjectiveType.MASTER_TYPE, TensuraMasteryTypeIds.skillTypeId(tensuraSkill.getType()), 1, actor, uniqueKey, null);
        } else if (masteredSkill instanceof Battlewill) {
            incrementMatchingPrepared(progressSource.get(), store, QuestObjectiveType.MASTER_TYPE, TensuraMasteryTypeIds.battlewillId(), 1, actor, uniqueKey, null);
        }

        if (masteredSkill instanceof Magic magic) {
            incrementMatchingPrepared(progressSource.get(), store, QuestObjectiveType.MASTER_TYPE_MAGIC, TensuraMasteryTypeIds.magicTypeId(magic.getType()), 1, actor, uniqueKey, null);
            // Each magic subtype id gets its own pass, so one spell can advance several subtype
            // quests.
            for (ResourceLocation subtypeId : TensuraMasteryTypeIds.magicSubtypeIds(magic)) {
                incrementMatchingPrepared(progressSource.get(), store, QuestObjectiveType.MASTER_SUBTYPE_MAGIC, subtypeId, 1, actor, uniqueKey, null);
            }
        }

        syncQuestStore(player, store);
    }

    /**
     * Relevant means an active quest matches, or a quest in the current race's prestige pool does,
     * even if that quest is not yet in the store.
     */
    private static boolean hasRelevantMasteryTarget(ServerPlayer player, STExtrasQuestStorage store, ResourceLocation specificSkillId, Object masteredSkill) {
        boolean activeMatch = store.activeAll().stream()
                .map(QuestRegistry.INSTANCE::byId)
                .anyMatch(quest -> matchesMasteredSkillQuest(quest, specificSkillId, masteredSkill));
        return activeMatch || hasRelevantRacePrestigeMasteryTarget(player, store, specificSkillId, masteredSkill);
    }

    private static boolean hasRelevantRacePrestigeMasteryTarget(ServerPlayer player, STExtrasQuestStorage store, ResourceLocation specificSkillId, Object masteredSkill) {
        Optional<ResourceLocation> maybeRaceId = currentRaceId(player);
        // There is no race target when the player has no registered race or has already completed
        // that race's prestige.
        if (maybeRaceId.isEmpty() || store.hasCompletedRace(maybeRaceId.get())) return false;
        ResourceLocation raceId = maybeRaceId.get();
        return QuestRegistry.INSTANCE.byCategory(QuestCategory.RACE_PRESTIGE).stream()
                .filter(quest -> raceId.equals(quest.race))
                .anyMatch(quest -> matchesMasteredSkillQuest(quest, specificSkillId, masteredSkill));
    }

    /**
     * Mirrors the branch order of progressMasteredSkillQuests, so a quest is reported relevant
     * exactly when one of its passes could match.
     */
    private static boolean matchesMasteredSkillQuest(@Nullable QuestDefinition quest, ResourceLocation specificSkillId, Object masteredSkill) {
        if (quest == null) return false;
        if (matchesQuest(quest, QuestObjectiveType.MASTER, specificSkillId, null, null)) return true;

        if (masteredSkill instanceof Skill tensuraSkill
                && matchesQuest(quest, QuestObjectiveType.MASTER_TYPE, TensuraMasteryTypeIds.skillTypeId(tensuraSkill.getType()), null, null)) {
            return true;
        }

        if (masteredSkill instanceof Battlewill
                && matchesQuest(quest, QuestObjectiveType.MASTER_TYPE, TensuraMasteryTypeIds.battlewillId(), null, null)) {
            return true;
        }

        if (masteredSkill instanceof Magic magic) {
            if (matchesQuest(quest, QuestObjectiveType.MASTER_TYPE_MAGIC, TensuraMasteryTypeIds.magicTypeId(magic.getType()), null, null)) {
                return true;
            }
            for (ResourceLocation subtypeId : TensuraMasteryTypeIds.magicSubtypeIds(magic)) {
                if (matchesQuest(quest, QuestObjectiveType.MASTER_SUBTYPE_MAGIC, subtypeId, null, null)) return true;
            }
        }

        return false;
    }

    /**
     * owner receives progress, rewards and syncs; actor is the entity that acted. subordinate is
     * true only when the actor is a creature owned by the player.
     */
    private record QuestProgressSource(ServerPlayer owner, LivingEntity actor, boolean subordinate) {
        private static QuestProgressSource owner(ServerPlayer player) {
            return new QuestProgressSource(player, player, false);
        }

        /**
         * A subordinate reward target exists only for subordinate sources, so direct player
         * actions grant the owner's reward alone.
         */
        private @Nullable LivingEntity subordinateRewardTarget() {
            return subordinate ? actor : null;
        }
    }

    /**
     * Optional inputs for the quest filters; each factory fills only the fields its event has. A
     * null target skips mob filters, and a null block state skips stage checks. A null damage
     * source or spirit level fails quests that filter on them.
     */
    private record QuestProgressContext(
            @Nullable LivingEntity target,
            @Nullable BlockState blockState,
            @Nullable DamageSource damageSource,
            @Nullable ResourceLocation spiritLevel,
            @Nullable ResourceLocation enchantItem,
            Map<ResourceLocation, Integer> enchantments
    ) {
        private QuestProgressContext {
            // Null becomes an empty map and any other map is copied into an immutable one, so
            // matchers can read it without null checks or outside changes.
            enchantments = enchantments == null ? Map.of() : Map.copyOf(enchantments);
        }

        private static QuestProgressContext empty() {
            return new QuestProgressContext(null, null, null, null, null, Map.of());
        }

        private static QuestProgressContext entity(@Nullable LivingEntity target) {
            return new QuestProgressContext(target, null, null, null, null, Map.of());
        }

        private static QuestProgressContext block(@Nullable BlockState blockState) {
            return new QuestProgressContext(null, blockState, null, null, null, Map.of());
        }

        private static QuestProgressContext damage(LivingEntity target, DamageSource source) {
            return new QuestProgressContext(target, null, source, null, null, Map.of());
        }

        private static QuestProgressContext spirit(ResourceLocation spiritLevel) {
            return new QuestProgressContext(null, null, null, spiritLevel, null, Map.of());
        }

        private static QuestProgressContext enchant(@Nullable ResourceLocation item, Map<ResourceLocation, Integer> enchantments) {
            return new QuestProgressContext(null, null, null, null, item, enchantments);
        }
    }

    /**
     * The incrementMatching overloads only wrap one id in a list and build a context; all of them
     * end in incrementMatchingTypes.
     */
    private static void incrementMatching(
            LivingEntity actor,
            QuestObjectiveType creator,
            ResourceLocation type,
            int amount,
            @Nullable LivingEntity target
    ) {
        incrementMatching(actor, creator, type, amount, target, null);
    }

    /**
     * Takes an already resolved source, letting the kill listener reuse the ownership it computed.
     */
    private static void incrementMatching(
            QuestProgressSource progressSource,
            QuestObjectiveType creator,
            ResourceLocation type,
            int amount,
            @Nullable LivingEntity target
    ) {
        incrementMatchingTypes(progressSource, creator, List.of(type), amount, QuestProgressContext.entity(target), null);
    }

    /**
     * Block breaks are always credited to the breaking player as owner, never as a subordinate.
     */
    private static void incrementMatchingBlock(
            ServerPlayer player,
            QuestObjectiveType creator,
            ResourceLocation type,
            int amount,
            @Nullable BlockState blockState
    ) {
        incrementMatchingTypes(QuestProgressSource.owner(player), creator, List.of(type), amount, QuestProgressContext.block(blockState), null);
    }

    /**
     * The only path that carries a damage source, which the DAMAGE type filters in
     * matchesDamageType need.
     */
    private static void incrementMatchingDamage(
            LivingEntity actor,
            ResourceLocation type,
            int amount,
            LivingEntity target,
            DamageSource source
    ) {
        incrementMatchingTypes(actor, QuestObjectiveType.DAMAGE, List.of(type), amount, QuestProgressContext.damage(target, source), null);
    }

    private static void incrementMatching(
            LivingEntity actor,
            QuestObjectiveType creator,
            ResourceLocation type,
            int amount,
            @Nullable LivingEntity target,
            @Nullable String uniqueKey
    ) {
        incrementMatchingTypes(actor, creator, List.of(type), amount, QuestProgressContext.entity(target), uniqueKey);
    }

    private static void incrementMatching(
            LivingEntity actor,
            QuestObjectiveType creator,
            ResourceLocation type,
            int amount,
            @Nullable LivingEntity target,
            @Nullable String uniqueKey,
            @Nullable BlockState blockState
    ) {
        incrementMatchingTypes(actor, creator, List.of(type), amount, new QuestProgressContext(target, blockState, null, null, null, Map.of()), uniqueKey);
    }

    /**
     * Resolves the actor to a player owner; events from unowned entities are dropped.
     */
    private static void incrementMatchingTypes(
            LivingEntity actor,
            QuestObjectiveType creator,
            List<ResourceLocation> types,
            int amount,
            QuestProgressContext context,
            @Nullable String uniqueKey
    ) {
        Optional<QuestProgressSource> progressSource = questProgressSource(actor);
        if (progressSource.isEmpty()) return; // Not a player or a subordinate of one
        incrementMatchingTypes(progressSource.get(), creator, types, amount, context, uniqueKey);
    }

    /**
     * Prepares the store, applies matching progress, then syncs the same store once.
     */
    private static void incrementMatchingTypes(
            QuestProgressSource progressSource,
            QuestObjectiveType creator,
            List<ResourceLocation> types,
            int amount,
            QuestProgressContext context,
            @Nullable String uniqueKey
    ) {
        ServerPlayer player = progressSource.owner();

        var store = prepareQuestProgress(player);
        incrementMatchingPrepared(progressSource, store, creator, types, amount, context, uniqueKey);

        syncQuestStore(player, store);
    }

    /**
     * Targets are the plundered entity's type id and the skill id, so a quest listing either one
     * matches.
     */
    private static void progressPlunder(ServerPlayer player, @Nullable LivingEntity target, @Nullable ManasSkill skill) {
        List<ResourceLocation> types = new java.util.ArrayList<>();
        if (target != null) {
            types.add(BuiltInRegistries.ENTITY_TYPE.getKey(target.getType()));
        }
        if (skill != null) {
            ResourceLocation skillId = SkillAPI.getSkillRegistry().getId(skill);
            if (skillId != null) {
                types.add(skillId);
            }
        }
        if (types.isEmpty()) return;
        // The key combines game time with the id list. At game time 500, plundering the same skill
        // from the same entity type twice in that tick counts once per quest.
        String uniqueKey = "plunder:" + player.level().getGameTime() + ":" + types;
        incrementMatchingTypes(player, QuestObjectiveType.PLUNDER, types, 1, QuestProgressContext.entity(target), uniqueKey);
    }

    private static void progressSpiritContract(ServerPlayer player, io.github.manasmods.tensura.ability.magic.Element element, SpiritualMagic.SpiritLevel level) {
        ResourceLocation elementId = TensuraQuestTargetIds.elementId(element);
        ResourceLocation levelId = TensuraQuestTargetIds.spiritLevelId(level);
        // Both element and level ids are offered as types, so a quest may list either; the level
        // also feeds the spiritLevel filter.
        incrementMatchingTypes(player, QuestObjectiveType.SPIRIT_CONTRACT,
                List.of(elementId, levelId),
                1,
                QuestProgressContext.spirit(levelId),
                null);
    }

    /**
     * Types are the item id plus every enchantment id on the stack, and progress is the stack
     * count.
     */
    private static void progressEnchant(ServerPlayer player, ItemStack stack) {
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        Map<ResourceLocation, Integer> enchantments = enchantmentLevels(stack);
        List<ResourceLocation> types = new java.util.ArrayList<>(1 + enchantments.size());
        if (itemId != null) types.add(itemId);
        types.addAll(enchantments.keySet());
        // The list is empty only when the item has no id and carries no enchantments.
        if (types.isEmpty()) return;

        incrementMatchingTypes(player, QuestObjectiveType.ENCHANT, types, stack.getCount(),
                QuestProgressContext.enchant(itemId, enchantments), null);
    }

    /**
     * Applied and stored enchantments are merged, keeping the higher level on a clash: sharpness 3
     * applied and sharpness 5 stored gives sharpness 5.
     */
    private static Map<ResourceLocation, Integer> enchantmentLevels(ItemStack stack) {
        Map<ResourceLocation, Integer> levels = new LinkedHashMap<>();
        addEnchantmentLevels(levels, stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY));
        addEnchantmentLevels(levels, stack.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY));
        return levels;
    }

    private static void addEnchantmentLevels(Map<ResourceLocation, Integer> levels, ItemEnchantments enchantments) {
        if (enchantments.isEmpty()) return;
        for (Object2IntMap.Entry<Holder<net.minecraft.world.item.enchantment.Enchantment>> entry : enchantments.entrySet()) {
            Holder<net.minecraft.world.item.enchantment.Enchantment> enchantment = entry.getKey();
            int level = entry.getIntValue();
            // Holders without a registry key are skipped, since they have no id to match.
            enchantment.unwrapKey()
                    .map(key -> key.location())
                    .ifPresent(id -> levels.merge(id, level, Math::max));
        }
    }

    /**
     * Uses the floor of max EP as an absolute progress value, clamped from 0 to Integer.MAX_VALUE.
     * A max EP of 1234.9 gives 1234, and negative EP gives 0.
     */
    private static void checkEpReach(LivingEntity actor) {
        Optional<QuestProgressSource> progressSource = questProgressSource(actor);
        if (progressSource.isEmpty()) return; // Not a player or a subordinate of one
        double maxEp = Math.max(0, EnergyHelper.getMaxEP(actor));
        int threshold;
        // Huge EP values are capped before the int cast.
        if (maxEp >= Integer.MAX_VALUE) {
            threshold = Integer.MAX_VALUE;
        } else {
            threshold = (int) Math.floor(maxEp);
        }

        completeMatchingThreshold(progressSource.get(), QuestObjectiveType.EP_REACH, threshold);
    }

    /**
     * With questPriority on, a pass that matches any quest in these categories drops the
     * repeatable quests it matched.
     */
    private static final Set<QuestCategory> PRIORITY_CATEGORIES = Set.of(
            QuestCategory.DAILY,
            QuestCategory.WEEKLY,
            QuestCategory.REQUIRED,
            QuestCategory.RACE_PRESTIGE
    );

    /**
     * Treats the threshold as an absolute reading rather than a delta, with no dedupe key. For a
     * 10000 EP quest, a reading of 7500 raises progress to 7500. A later 6000 leaves it unchanged,
     * and 10000 completes the quest.
     */
    private static void completeMatchingThreshold(QuestProgressSource progressSource, QuestObjectiveType creator, int threshold) {
        ServerPlayer player = progressSource.owner();

        var store = prepareQuestProgress(player);
        QuestProgressContext context = QuestProgressContext.empty();
        // With no types, matchesQuestTypes passes only quests whose types are empty or include
        // minecraft:any.
        List<ResourceLocation> types = List.of();
        startMatchingRacePrestigeQuests(progressSource, store, creator, types, threshold, context);

        List<QuestProgressTarget> targets = store.activeAll().stream()
                .map(questId -> new QuestProgressTarget(questId, QuestRegistry.INSTANCE.byId(questId)))
                .filter(candidate -> matchesQuest(candidate.quest(), creator, types, context))
                .filter(candidate -> canQuestProgressFrom(candidate.quest(), progressSource, creator))
                .toList();

        if (CONFIG_PRESTIGE.questPriority && targets.stream().anyMatch(t -> PRIORITY_CATEGORIES.contains(t.quest().category))) {
            targets = targets.stream().filter(t -> t.quest().category != QuestCategory.REPEATABLE).toList();
        }

        for (QuestProgressTarget targetQuest : targets) {
            ResourceLocation qid = targetQuest.id();
            QuestDefinition q = targetQuest.quest();
            // An amount below 1 is treated as 1, so a quest with amount 0 completes at any
            // threshold of 1 or more.
            int req = Math.max(1, q.amount);
            if (threshold >= req) {
                store.markCompleted(qid);
                finishCompletedQuest(player, store, qid, q, progressSource.subordinateRewardTarget());
            } else if (threshold > store.getProgress(qid)) {
                store.setProgress(qid, threshold);
            }
        }

        syncQuestStore(player, store);
    }

    /**
     * Pairs each active quest id with its definition, looked up once per pass.
     */
    private record QuestProgressTarget(ResourceLocation id, QuestDefinition quest) {
    }

    /**
     * Runs the repeatable and race-prestige assignment services before returning the store, so
     * each progress pass sees the store as those services leave it.
     */
    private static STExtrasQuestStorage prepareQuestProgress(ServerPlayer player) {
        RepeatableQuestService.ensureRepeatablesApplied(player);
        RacePrestigeAssignmentService.ensureForCurrentRace(player, false, false);
        return ((ISTExtrasQuests) player).stextras$getQuests();
    }

    /**
     * Single-id variant for callers that already hold a prepared store, such as the mastery
     * handler running several passes before one sync.
     */
    private static void incrementMatchingPrepared(
            QuestProgressSource progressSource,
            STExtrasQuestStorage store,
            QuestObjectiveType creator,
            ResourceLocation type,
            int amount,
            @Nullable LivingEntity target,
            @Nullable String uniqueKey,
            @Nullable BlockState blockState
    ) {
        incrementMatchingPrepared(progressSource, store, creator, List.of(type), amount,
                new QuestProgressContext(target, blockState, null, null, null, Map.of()), uniqueKey);
    }

    /**
     * Core progress step: start race-prestige quests, pick matching active quests that have not
     * yet counted this key, apply the priority filter, then add progress or complete each one.
     */
    private static void incrementMatchingPrepared(
            QuestProgressSource progressSource,
            STExtrasQuestStorage store,
            QuestObjectiveType creator,
            List<ResourceLocation> types,
            int amount,
            QuestProgressContext context,
            @Nullable String uniqueKey
    ) {
        ServerPlayer player = progressSource.owner();

        // Runs before the active list is read, so any quest this step places in the store is
        // considered in the same pass.
        startMatchingRacePrestigeQuests(progressSource, store, creator, types, amount, context);

        List<QuestProgressTarget> targets = store.activeAll().stream()
                .map(questId -> new QuestProgressTarget(questId, QuestRegistry.INSTANCE.byId(questId)))
                .filter(candidate -> matchesQuest(candidate.quest(), creator, types, context))
                .filter(candidate -> canQuestProgressFrom(candidate.quest(), progressSource, creator))
                .filter(candidate -> uniqueKey == null || !store.hasCounted(candidate.id(), uniqueKey))
                .toList();

        if (CONFIG_PRESTIGE.questPriority && targets.stream().anyMatch(t -> PRIORITY_CATEGORIES.contains(t.quest().category))) {
            targets = targets.stream().filter(t -> t.quest().category != QuestCategory.REPEATABLE).toList();
        }

        for (QuestProgressTarget targetQuest : targets) {
            ResourceLocation qid = targetQuest.id();
            QuestDefinition q = targetQuest.quest();
            // The key is recorded before progress is added, so a later event with the same key is
            // filtered out.
            if (uniqueKey != null) store.addCounted(qid, uniqueKey);

            boolean completed;
            // Quests with no required amount complete on their first match, whatever the event
            // amount.
            if (q.noAmountRequired()) {
                store.markCompleted(qid);
                completed = true;
            } else {
                int req = Math.max(1, q.amount);
                // The requirement is at least 1 and negative deltas become 0, so this step never
                // lowers progress; the store decides completion.
                int delta = Math.max(0, amount);
                completed = store.addProgressAndMaybeComplete(qid, delta, req);
            }
            if (completed) finishCompletedQuest(player, store, qid, q, progressSource.subordinateRewardTarget());
        }
    }

    /**
     * Fires the completion event, tells the player, grants rewards (plus the subordinate reward
     * when one applies), then checks whether the player's current race prestige set is done.
     */
    private static void finishCompletedQuest(ServerPlayer player, STExtrasQuestStorage store, ResourceLocation qid, QuestDefinition q, @Nullable LivingEntity subordinateRewardTarget) {
        STPlayerEvents.fireQuestCompleted(player, qid);
        var base = Component.translatable("stextras.quest.completed", q.name);
        // The translatable text is flattened to a string on the server so small caps can be
        // applied; the player receives it as a literal.
        String resolved = base.getString();
        if (CONFIG_PRESTIGE.questsUseSmallCaps) resolved = TextUtil.toSmallCaps(resolved);
        player.sendSystemMessage(Component.literal(resolved));
        QuestRewardService.grant(player, q);
        if (subordinateRewardTarget != null) {
            QuestRewardService.grantSubordinate(player, subordinateRewardTarget, q);
        }

        // The race set counts as done only when the quest belongs to the player's current race and
        // every registered prestige quest for that race is in the completed set.
        if (q.category == QuestCategory.RACE_PRESTIGE) {
            var currentRaceId = currentRaceId(player);
            // ensure THIS quest belongs to the current race
            if (currentRaceId.isPresent() && currentRaceId.get().equals(q.race)) {
                ResourceLocation myRace = currentRaceId.get();
                // Get the pool of quests for this race
                var allRaceQuests = QuestRegistry.INSTANCE.byCategory(QuestCategory.RACE_PRESTIGE).stream()
                        .filter(rq -> myRace.equals(rq.race))
                        .toList();
                // done?
                boolean allDone = allRaceQuests.stream()
                        .allMatch(rq -> store.completed(QuestCategory.RACE_PRESTIGE).contains(rq.id));
                if (allDone) {
                    RaceMessages.send(player, myRace, RaceMessages.Kind.COMPLETE);
                    PlayerQuestAssignmentService.tryCompleteRacePrestigeForCurrentRace(player);
                    // No auto-assignment here; assignment happens on RACE_EVOLVE.
                }
            }
        }
    }

    private static void syncQuestStore(ServerPlayer player, STExtrasQuestStorage store) {
        // Sends only when something changed, then clears the flag so later calls don't resend the
        // same state.
        if (store.isDirty()) {
            STExtrasQuestSync.sendTo(player, store.toNet());
            store.clearDirty();
        }
    }

    /**
     * For the current, uncompleted race, finds prestige-pool quests matching this event. Nothing
     * happens unless at least one matches. Then it hands matches to the assignment service or
     * checks for further evolutions, and sends the start message once per race.
     */
    private static void startMatchingRacePrestigeQuests(
            QuestProgressSource progressSource,
            STExtrasQuestStorage store,
            QuestObjectiveType creator,
            List<ResourceLocation> types,
            int amount,
            QuestProgressContext context) {
        ServerPlayer player = progressSource.owner();

        var currentRaceId = currentRaceId(player);
        if (currentRaceId.isEmpty()) {
            return;
        }
        ResourceLocation raceId = currentRaceId.get();
        if (store.hasCompletedRace(raceId)) {
            return; // already finished this race's prestige set
        }

        List<QuestDefinition> racePool =
                QuestRegistry.INSTANCE.byCategory(QuestCategory.RACE_PRESTIGE).stream()
                        .filter(q -> raceId.equals(q.race))
                        .toList();

        List<QuestDefinition> matching = racePool.stream()
                .filter(q -> matchesQuest(q, creator, types, context))
                .filter(q -> canQuestProgressFrom(q, progressSource, creator))
                .toList();
        if (matching.isEmpty()) return;

        // Only continue once the current race has no further evolutions
        if (CONFIG_PRESTIGE.ImmediateRaceQuests) {
            if (!RaceAPI.getRaceFrom(player).getRace()
                    .map(raceInstance -> raceInstance.getNextEvolutions(player).isEmpty())
                    .orElse(false)) return;
        } else {
            var matchingIds = matching.stream().map(q -> q.id).collect(Collectors.toSet());
            RacePrestigeAssignmentService.applyRaceQuests(player, store, racePool, matchingIds, amount);
        }

        // The start message is tracked per race in the store, so it is sent at most once per race.
        if (!store.hasStartedRaceMessage(raceId)) {
            RaceMessages.send(player, raceId, RaceMessages.Kind.START);
            store.markStartedRaceMessage(raceId);
        }

    }

    /**
     * A missing subordinate mode is treated as NONE. Players progress any quest except ONLY ones.
     * Subordinates need a mode other than NONE and an objective kind that the subordinate mode
     * supports.
     */
    private static boolean canQuestProgressFrom(@Nullable QuestDefinition quest, QuestProgressSource progressSource, QuestObjectiveType creator) {
        if (quest == null) return false;
        QuestSubordinateMode mode = quest.subordinate == null ? QuestSubordinateMode.NONE : quest.subordinate;
        if (progressSource.subordinate()) {
            return mode != QuestSubordinateMode.NONE && QuestSubordinateMode.supports(creator);
        }
        return mode != QuestSubordinateMode.ONLY;
    }

    /**
     * A server player is its own source. Any other entity counts only if it has a server-player
     * owner, and any throwable from the owner lookup counts as no owner.
     */
    private static Optional<QuestProgressSource> questProgressSource(LivingEntity actor) {
        if (actor instanceof ServerPlayer player) {
            return Optional.of(QuestProgressSource.owner(player));
        }

        LivingEntity owner;
        try {
            owner = SubordinateHelper.getSubordinateOwner(actor);
        } catch (Throwable ignored) {
            owner = null;
        }
        if (owner instanceof ServerPlayer player) {
            return Optional.of(new QuestProgressSource(player, actor, true));
        }
        return Optional.empty();
    }

    /**
     * Single-id convenience; a null id becomes an empty list, which only untyped or wildcard
     * quests accept.
     */
    private static boolean matchesQuest(@Nullable QuestDefinition q, QuestObjectiveType creator, @Nullable ResourceLocation type, @Nullable LivingEntity target, @Nullable BlockState blockState) {
        return matchesQuest(q, creator, type == null ? List.of() : List.of(type),
                new QuestProgressContext(target, blockState, null, null, null, Map.of()));
    }

    /**
     * Checks in order: objective kind, damage filters, spirit level, enchantment filters, target
     * mob category and tags, types, then block stage. Any failure rejects the quest.
     */
    private static boolean matchesQuest(@Nullable QuestDefinition q, QuestObjectiveType creator, List<ResourceLocation> types, QuestProgressContext context) {
        if (q == null || q.creator != creator) return false;

        if (q.creator == QuestObjectiveType.DAMAGE && !matchesDamageType(q, context.damageSource())) return false;
        if (q.creator == QuestObjectiveType.SPIRIT_CONTRACT && q.spiritLevel != null) {
            if (context.spiritLevel() == null) return false;
            // A minecraft:any spirit level accepts every level, but the event must still report
            // one.
            if (!isMinecraftAny(q.spiritLevel) && !q.spiritLevel.equals(context.spiritLevel())) return false;
        }
        if (q.creator == QuestObjectiveType.ENCHANT && !matchesEnchantFilters(q, context)) return false;

        LivingEntity target = context.target();
        // Mob filters apply only when the event has a target, so crafting or cooking events ignore
        // them.
        if (target != null) {
            if (q.mobCategory != null) {
                if (target.getType().getCategory() != q.mobCategory) return false;
            }
            if (!q.tags.isEmpty()) {
                // Every tag expression must hold for the target.
                for (String tagExpr : q.tags)
                    if (!matchesEntityTag(target, tagExpr)) return false;
            }
        }
        if (!matchesQuestTypes(q, types)) return false;

        return matchesBlockStage(q, context.blockState());
    }

    /**
     * An empty list or minecraft:any accepts any ids; otherwise one id must overlap. Types
     * [minecraft:coal] reject an event with only [minecraft:coal_ore].
     */
    private static boolean matchesQuestTypes(QuestDefinition quest, List<ResourceLocation> types) {
        if (quest.types.isEmpty()) return true;
        if (quest.types.stream().anyMatch(HandlePrestigeListeners::isMinecraftAny)) return true;
        for (ResourceLocation type : types) {
            if (quest.types.contains(type)) return true;
        }
        return false;
    }

    private static boolean matchesEnchantFilters(QuestDefinition quest, QuestProgressContext context) {
        if (!quest.enchantItems.isEmpty()) {
            ResourceLocation item = context.enchantItem();
            if (item == null) return false;
            // A minecraft:any entry accepts every item, but the event must still carry an item id.
            if (quest.enchantItems.stream().noneMatch(HandlePrestigeListeners::isMinecraftAny)
                    && !quest.enchantItems.contains(item)) {
                return false;
            }
        }

        if (!quest.enchantments.isEmpty()) {
            Map<ResourceLocation, Integer> enchantments = context.enchantments();
            if (enchantments.isEmpty()) return false;
            // Unless wildcarded, at least one listed enchantment must be present on the stack.
            if (quest.enchantments.stream().noneMatch(HandlePrestigeListeners::isMinecraftAny)
                    && quest.enchantments.stream().noneMatch(enchantments::containsKey)) {
                return false;
            }
        }

        return matchesEnchantLevel(quest, context.enchantments());
    }

    /**
     * No level filter applies when both bounds are negative. Otherwise some candidate enchantment
     * must fall in range, with the minimum defaulting to 1 and the maximum to unbounded.
     */
    private static boolean matchesEnchantLevel(QuestDefinition quest, Map<ResourceLocation, Integer> enchantments) {
        if (quest.minEnchantLevel < 0 && quest.maxEnchantLevel < 0) return true;
        if (enchantments.isEmpty()) return false;

        List<ResourceLocation> candidates = new java.util.ArrayList<>();
        // Candidates are the listed enchantments present, or all of them for a wildcard. Without a
        // list, quest types that are enchantment ids are used.
        if (!quest.enchantments.isEmpty()) {
            if (quest.enchantments.stream().anyMatch(HandlePrestigeListeners::isMinecraftAny)) {
                candidates.addAll(enchantments.keySet());
            } else {
                for (ResourceLocation enchantment : quest.enchantments) {
                    if (enchantments.containsKey(enchantment)) candidates.add(enchantment);
                }
            }
        } else if (!quest.types.isEmpty()) {
            for (ResourceLocation type : quest.types) {
                if (enchantments.containsKey(type)) candidates.add(type);
            }
        }
        // If no candidate was found, every enchantment on the stack is tried. For min 3 and
        // {sharpness:2, unbreaking:3}, unbreaking passes.
        if (candidates.isEmpty()) candidates.addAll(enchantments.keySet());

        int min = quest.minEnchantLevel >= 0 ? quest.minEnchantLevel : 1;
        int max = quest.maxEnchantLevel >= 0 ? quest.maxEnchantLevel : Integer.MAX_VALUE;
        for (ResourceLocation enchantment : candidates) {
            int level = enchantments.getOrDefault(enchantment, 0);
            if (level >= min && level <= max) return true;
        }
        return false;
    }

    /**
     * With no damage filters every hit passes. Otherwise the source must match one listed damage
     * type or damage-type tag.
     */
    private static boolean matchesDamageType(QuestDefinition quest, @Nullable DamageSource source) {
        if (quest.damageTypes.isEmpty() && quest.damageTypeTags.isEmpty()) return true;
        if (source == null) return false;

        for (ResourceLocation damageType : quest.damageTypes) {
            if (source.is(ResourceKey.create(Registries.DAMAGE_TYPE, damageType))) return true;
        }

        for (ResourceLocation damageTypeTag : quest.damageTypeTags) {
            if (source.is(TagKey.create(Registries.DAMAGE_TYPE, damageTypeTag))) return true;
        }

        return false;
    }

    /**
     * minecraft:any is the wildcard id used in type, item, enchantment and spirit-level lists.
     */
    private static boolean isMinecraftAny(ResourceLocation id) {
        return "minecraft".equals(id.getNamespace()) && "any".equals(id.getPath());
    }

    /**
     * Expressions are "key:value", split at the first colon. The value is compared
     * case-insensitively with the string form of the entity's tag, so "variant:Red" matches "red".
     * A malformed expression, a missing or non-string value, or an exception gives false.
     */
    private static boolean matchesEntityTag(LivingEntity entity, String expr) {
        try {
            String[] kv = expr.split(":", 2);
            if (kv.length != 2) return false;
            String key = kv[0].trim();
            String val = kv[1].trim();
            var tagValue = EntityTagUtil.getTagValue(entity, key).orElse(null);
            if (tagValue == null) return false;
            return tagValue.asString()
                    .map(v -> v.equalsIgnoreCase(val))
                    .orElse(false);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Empty when the player has no race or the race has no registry id.
     */
    private static Optional<ResourceLocation> currentRaceId(ServerPlayer player) {
        Optional<ManasRaceInstance> opt = RaceAPI.getRaceFrom(player).getRace();
        if (opt.isEmpty()) return Optional.empty();
        Registrar<ManasRace> reg = RaceAPI.getRaceRegistry();
        return Optional.ofNullable(reg.getId(opt.get().getRace()));
    }

    /**
     * The block id always gets count 1. Drops are rolled with the player's main-hand tool in a
     * separate loot roll, so random counts can differ from what actually dropped.
     */
    private static Map<ResourceLocation, Integer> collectBlockBreakTargets(ServerLevel world, BlockPos pos, BlockState state, ServerPlayer player) {
        Map<ResourceLocation, Integer> targets = new LinkedHashMap<>();
        ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        targets.put(blockId, 1);

        for (ItemStack drop : Block.getDrops(state, world, pos, world.getBlockEntity(pos), player, player.getMainHandItem())) {
            if (drop.isEmpty()) continue;
            ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(drop.getItem());
            // Drops whose id is also a block id are skipped, such as cobblestone from stone; other
            // drops are summed, such as redstone stacks of 4 and 1 giving 5.
            if (itemId == null || itemId.equals(blockId) || BuiltInRegistries.BLOCK.containsKey(itemId)) continue;
            targets.merge(itemId, drop.getCount(), Integer::sum);
        }
        return targets;
    }

    /**
     * No block state means no stage check. With a stage constraint, the block needs an integer
     * stage inside the range, and negative bounds mean open-ended. Without one, FARM counts only
     * fully grown stages.
     */
    private static boolean matchesBlockStage(QuestDefinition quest, @Nullable BlockState blockState) {
        if (blockState == null) return true;

        Optional<BlockStage> stage = resolveBlockStage(blockState);
        if (quest.hasStageConstraint()) {
            if (stage.isEmpty()) return false;
            int currentStage = stage.get().current();
            int minStage = quest.minStage >= 0 ? quest.minStage : Integer.MIN_VALUE;
            int maxStage = quest.maxStage >= 0 ? quest.maxStage : Integer.MAX_VALUE;
            return currentStage >= minStage && currentStage <= maxStage;
        }

        if (quest.creator == QuestObjectiveType.FARM && stage.isPresent()) {
            // Wheat at age 7 of 7 counts for FARM; age 5 does not.
            return stage.get().current() >= stage.get().max();
        }

        return true;
    }

    /**
     * Prefers an integer property named age or stage and falls back to the first integer property.
     * The max is the largest allowed value, so wheat gives BlockStage(current, 7).
     */
    private static Optional<BlockStage> resolveBlockStage(BlockState blockState) {
        IntegerProperty preferred = null;
        IntegerProperty fallback = null;
        for (Property<?> property : blockState.getProperties()) {
            if (!(property instanceof IntegerProperty integerProperty)) continue;
            if (fallback == null) fallback = integerProperty;
            if ("age".equals(property.getName()) || "stage".equals(property.getName())) {
                preferred = integerProperty;
                break;
            }
        }

        IntegerProperty property = preferred != null ? preferred : fallback;
        if (property == null) return Optional.empty();
        int current = blockState.getValue(property);
        int max = property.getPossibleValues().stream().max(Integer::compareTo).orElse(current);
        return Optional.of(new BlockStage(current, max));
    }

    private record BlockStage(int current, int max) {
    }

    /**
     * Makes two loot rolls. A block that drops itself with an unenchanted copy of the tool returns
     * false, and so does a block with no item. Otherwise the result is whether the real tool makes
     * it drop itself.
     */
    public static boolean isSilkTouchLikeEffect(ServerLevel level, BlockPos pos, BlockState state, ServerPlayer player) {
        Item blockItem = state.getBlock().asItem();
        if (blockItem == Items.AIR) return false;

        ItemStack realTool = player.getMainHandItem();
        // The copy keeps the player's held item untouched while its enchantments are cleared;
        // other components stay.
        ItemStack dummyTool = realTool.copy();
        dummyTool.set(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);

        LootParams.Builder lootBuilder = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                .withOptionalParameter(LootContextParams.THIS_ENTITY, player)
                .withOptionalParameter(LootContextParams.BLOCK_ENTITY, level.getBlockEntity(pos));

        // --- Path A: Does it drop itself with the tool stripped of enchantments? ---
        boolean naturallyDropsSelf = false;
        // The same builder is reused, and the TOOL parameter is overwritten for the second roll.
        lootBuilder.withParameter(LootContextParams.TOOL, dummyTool);
        for (ItemStack drop : state.getDrops(lootBuilder)) {
            if (drop.is(blockItem)) {
                naturallyDropsSelf = true;
                break;
            }
        }
        // A block that drops itself without enchantments, such as dirt, is never treated as
        // silk-touched.
        if (naturallyDropsSelf) return false;

        // --- Path B: Does the player's actual tool cause it to drop self? ---
        boolean toolCausesSelfDrop = false;
        lootBuilder.withParameter(LootContextParams.TOOL, realTool);
        for (ItemStack drop : state.getDrops(lootBuilder)) {
            if (drop.is(blockItem)) {
                toolCausesSelfDrop = true;
                break;
            }
        }

        return toolCausesSelfDrop;
    }
}
