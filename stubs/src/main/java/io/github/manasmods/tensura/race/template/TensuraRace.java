/* Stand-in for Tensura's TensuraRace (host, not the real mod): a race with alignment, spirit affinities, an
   awakening evolution and weighted evolution requirements; keeps the rolled max magicule/aura as attribute base values. */
package io.github.manasmods.tensura.race.template;

import java.util.Map;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.magic.spiritual.SpiritualMagic;
import io.github.manasmods.tensura.event.TensuraEntityEvents;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.Alignment;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import org.jetbrains.annotations.Nullable;

public class TensuraRace extends ManasRace {
    public TensuraRace(Difficulty difficulty) {
        super(difficulty);
    }

    public Alignment getAlignment() {
        return Alignment.NEUTRAL;
    }

    /** Chance in percent of getting a spirit of the element and level. */
    public double getElementalSpiritsChance(Element element, SpiritualMagic.SpiritLevel level) {
        return switch (level) {
            case LESSER -> 10.0;
            case MEDIUM -> 5.0;
            case GREATER -> 1.0;
            case LORD -> 0.1;
        };
    }

    /** Evolution taken on awakening (true demon lord / hero); null: none. */
    @Nullable
    public ManasRace getAwakeningEvolution(ManasRaceInstance instance, LivingEntity entity) {
        return null;
    }

    /** Requirements to evolve into this race, each with its weight (summing to 100); empty: none. */
    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
        return Map.of();
    }

    @Override
    public void onRaceSet(ManasRaceInstance instance, LivingEntity entity) {
        TensuraStorages.getExistenceFrom(entity).setAlignment(getAlignment());
        refreshAttributes(entity);
    }

    /** Applies the stored max magicule/aura (and a DefaultRace's modifiers) to the entity's attributes. */
    public static void refreshAttributes(LivingEntity entity) {
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        setBase(entity, TensuraAttributes.MAX_MAGICULE, existence.getBaseMagicule());
        setBase(entity, TensuraAttributes.MAX_AURA, existence.getBaseAura());
        RaceAPI.getRaceFrom(entity).getRace().ifPresent(race -> {
            if (race.getRace() instanceof DefaultRace defaultRace) defaultRace.applyModifiers(entity);
        });
    }

    protected static void setBase(LivingEntity entity, Holder<Attribute> attribute, double value) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance == null || instance.getBaseValue() == value) return;
        double before = instance.getBaseValue();
        instance.setBaseValue(value);
        TensuraEntityEvents.ATTRIBUTE_BASE_CHANGE_EVENT.invoker().changed(entity, attribute, before, value);
    }
}
