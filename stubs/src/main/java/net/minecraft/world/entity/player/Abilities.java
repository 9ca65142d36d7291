/* Stand-in for Minecraft's Abilities (host, not the real game): a player's flight/creative flags and speeds. */
package net.minecraft.world.entity.player;

import net.minecraft.nbt.CompoundTag;

public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
    public boolean mayBuild = true;
    /**
     * These speeds have no getters or setters in this stub, unlike Minecraft's Abilities; here
     * they are only written by save and read back by load.
     */
    private float flyingSpeed = 0.05F;
    private float walkingSpeed = 0.1F;

    public void addSaveData(CompoundTag tag) {
        CompoundTag t = new CompoundTag();
        t.putBoolean("invulnerable", invulnerable);
        t.putBoolean("flying", flying);
        t.putBoolean("mayfly", mayfly);
        t.putBoolean("instabuild", instabuild);
        t.putBoolean("mayBuild", mayBuild);
        t.putFloat("flySpeed", flyingSpeed);
        t.putFloat("walkSpeed", walkingSpeed);
        tag.put("abilities", t);
    }

    public void loadSaveData(CompoundTag tag) {
        if (!tag.contains("abilities")) return;
        CompoundTag t = tag.getCompound("abilities");
        invulnerable = t.getBoolean("invulnerable");
        flying = t.getBoolean("flying");
        mayfly = t.getBoolean("mayfly");
        instabuild = t.getBoolean("instabuild");
        mayBuild = !t.contains("mayBuild") || t.getBoolean("mayBuild");
        if (t.contains("flySpeed")) flyingSpeed = t.getFloat("flySpeed");
        if (t.contains("walkSpeed")) walkingSpeed = t.getFloat("walkSpeed");
    }
}
