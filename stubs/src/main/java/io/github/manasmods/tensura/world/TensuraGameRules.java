/* Stand-in for Tensura's TensuraGameRules (host, not the real mod): Tensura's reincarnation game rules. */
package io.github.manasmods.tensura.world;

import net.minecraft.world.level.GameRules;

public final class TensuraGameRules {
    /** Resets needed per skill kept through a reset (0: none). */
    public static final GameRules.Key<GameRules.IntegerValue> RESET_PER_SKILL_LOCK =
            GameRules.register("tensuraResetPerSkillLock", GameRules.Category.PLAYER, GameRules.IntegerValue.create(3));
    /** Resets needed per extra unique skill rolled at reincarnation (0: none). */
    public static final GameRules.Key<GameRules.IntegerValue> RESET_COUNTER_BONUS_UNIQUE =
            GameRules.register("tensuraResetCounterBonusUnique", GameRules.Category.PLAYER, GameRules.IntegerValue.create(5));

    private TensuraGameRules() {
    }

    public static void init() {
    }
}
