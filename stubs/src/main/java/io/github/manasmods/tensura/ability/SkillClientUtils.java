/* Stand-in for Tensura's SkillClientUtils (host, not the real mod): x-ray outline sources the client renders. */
package io.github.manasmods.tensura.ability;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

public final class SkillClientUtils {
    /** Each source gives the outline to draw for the player, or null for none. */
    public static final List<Function<Player, XrayType>> XRAY_TYPES = new CopyOnWriteArrayList<>();

    /** Blocks matching the predicate within the radius are outlined in the colour. */
    public record XrayType(Predicate<BlockState> predicate, int radius, float red, float green, float blue, float alpha) {
    }
}
