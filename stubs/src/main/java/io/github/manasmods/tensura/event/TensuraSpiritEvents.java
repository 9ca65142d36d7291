/* Stand-in for Tensura's TensuraSpiritEvents (host, not the real mod): a spirit contract gained or raised. */
package io.github.manasmods.tensura.event;

import java.util.Optional;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.architectury.event.EventResult;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.magic.spiritual.SpiritualMagic;
import net.minecraft.world.entity.LivingEntity;

public interface TensuraSpiritEvents {
    Event<SpiritUpdate> SPIRIT_UPDATE = EventFactory.createEventResult();

    @FunctionalInterface
    interface SpiritUpdate {
        EventResult update(LivingEntity entity, Optional<Element> element, Optional<SpiritualMagic.SpiritLevel> level);
    }
}
