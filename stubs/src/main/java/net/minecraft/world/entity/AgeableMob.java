/* Stand-in for Minecraft's AgeableMob (host, not the real game): a living entity with an age (negative = baby). */
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class AgeableMob extends LivingEntity {
    protected int age;

    public AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setBaby(boolean baby) {
        age = baby ? -24000 : 0;
    }

    @Override
    public void tick() {
        super.tick();
        // Ages on every tick even when dead, where Minecraft ages only living mobs and only
        // server-side.
        if (age < 0) age++;
        else if (age > 0) age--;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Age", age);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        age = tag.getInt("Age");
    }
}
