/* Stand-in for Minecraft's DamageType (host, not the real game): a kind of damage (data-driven registry entry). */
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
    public DamageType(String msgId) {
        this(msgId, 0.1F);
    }
}
