/* Stand-in for Minecraft's DamageSources (host, not the real game): makes DamageSources of the vanilla types, registering the type on first use. */
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    public static synchronized Holder<DamageType> type(ResourceKey<DamageType> key) {
        Registry<DamageType> registry = BuiltInRegistries.lookup(Registries.DAMAGE_TYPE);
        // A key not yet registered is registered here with a default DamageType named by its path,
        // whereas Minecraft fails on an unregistered damage type.
        return registry.getHolder(key).<Holder<DamageType>>map(h -> h)
                .orElseGet(() -> ((MappedRegistry<DamageType>) registry).register(key, new DamageType(key.location().getPath())));
    }

    public DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) {
        return new DamageSource(type(key), direct, causing);
    }

    public DamageSource genericKill() {
        return source(DamageTypes.GENERIC_KILL, null, null);
    }

    public DamageSource magic() {
        return source(DamageTypes.MAGIC, null, null);
    }

    public DamageSource playerAttack(Player player) {
        return source(DamageTypes.PLAYER_ATTACK, player, player);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return source(DamageTypes.MOB_ATTACK, mob, mob);
    }
}
