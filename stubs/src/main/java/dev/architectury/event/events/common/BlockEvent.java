/* Small replacement for Architectury's BlockEvent (library): BREAK, fired by the world stand-in's block-breaking path. */
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.architectury.event.EventResult;
import dev.architectury.utils.value.IntValue;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockEvent {
    /**
     * A result that interrupts with false cancels the break. {@code xp} may be null. The player is typed Player
     * (always a ServerPlayer when fired) so the mod's {@code player instanceof ServerPlayer sp} compiles on Java 17.
     */
    Event<Break> BREAK = EventFactory.createEventResult(Break.class);

    interface Break {
        EventResult breakBlock(Level level, BlockPos pos, BlockState state, Player player, IntValue xp);
    }
}
