/* Stand-in for Minecraft's Animal (host, not the real game): an ageable mob that a player makes fall in love; two in
   love breed a baby of their kind (what the game's breeding goal does when they meet). */
package net.minecraft.world.entity.animal;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Animal extends AgeableMob {
    private int inLove;
    private UUID loveCause;

    public Animal(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    public void setInLove(Player player) {
        inLove = 600;
        if (player != null) loveCause = player.getUUID();
    }

    public void resetLove() {
        inLove = 0;
    }

    public ServerPlayer getLoveCause() {
        return loveCause != null && level().getPlayerByUUID(loveCause) instanceof ServerPlayer player ? player : null;
    }

    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return getType().create(level) instanceof AgeableMob baby ? baby : null;
    }

    public void spawnChildFromBreeding(ServerLevel level, Animal partner) {
        AgeableMob baby = getBreedOffspring(level, partner);
        if (baby == null) return;
        baby.setBaby(true);
        baby.moveTo(getX(), getY(), getZ(), 0, 0);
        finalizeSpawnChildFromBreeding(level, partner, baby);
        level.addFreshEntity(baby);
    }

    public void finalizeSpawnChildFromBreeding(ServerLevel level, Animal partner, AgeableMob baby) {
        // Minecraft also drops XP and credits the love cause here; this stub does neither.
        setAge(6000);
        partner.setAge(6000);
        resetLove();
        partner.resetLove();
    }

    @Override
    public void tick() {
        super.tick();
        if (inLove > 0) inLove--;
    }
}
