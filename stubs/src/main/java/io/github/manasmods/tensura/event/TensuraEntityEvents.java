/* Stand-in for Tensura's TensuraEntityEvents (host, not the real mod): naming, spiritual damage, damage taken,
   possession and attribute base-value changes. */
package io.github.manasmods.tensura.event;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.architectury.event.EventResult;
import net.minecraft.core.Holder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import org.jetbrains.annotations.Nullable;

public interface TensuraEntityEvents {
    Event<Naming> NAMING_EVENT = EventFactory.createEventResult();
    Event<SpiritualHurt> SPIRITUAL_HURT_EVENT = EventFactory.createEventResult();
    Event<LivingPostDamage> LIVING_POST_DAMAGE = EventFactory.createLoop();
    Event<Possession> POSSESSION_EVENT = EventFactory.createEventResult();
    Event<AttributeBaseValueChangedEvent> ATTRIBUTE_BASE_CHANGE_EVENT = EventFactory.createEventResult();

    @FunctionalInterface
    interface Naming {
        /** A player names an entity, paying XP and money; namingType is e.g. "subordinate". */
        EventResult name(LivingEntity entity, @Nullable LivingEntity player, int xpCost, int moneyCost, String namingType, String name);
    }

    @FunctionalInterface
    interface SpiritualHurt {
        EventResult hurt(LivingEntity entity, @Nullable Entity source, float amount, float damage, float finalAmount, DamageSource damageSource);
    }

    @FunctionalInterface
    interface LivingPostDamage {
        /** After an entity took damage (amount actually dealt). */
        void damaged(LivingEntity entity, DamageSource source, float amount);
    }

    @FunctionalInterface
    interface Possession {
        EventResult possess(Entity target, LivingEntity possessor);
    }

    @FunctionalInterface
    interface AttributeBaseValueChangedEvent {
        EventResult changed(Entity entity, Holder<Attribute> attribute, double before, double after);
    }
}
