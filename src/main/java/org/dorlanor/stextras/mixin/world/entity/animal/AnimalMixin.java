/*
 * Hooks the start of finalizing a bred child and forwards the child, both parents and the
 * responsible player to the mod's breed event.
 */
package org.dorlanor.stextras.mixin.world.entity.animal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.animal.Animal;

import org.dorlanor.stextras.event.STPlayerEvents;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Reports a baby bred by two animals to the player who made either parent fall in love.
 */
@Mixin(Animal.class)
public abstract class AnimalMixin {
    @Inject(method = "finalizeSpawnChildFromBreeding(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/entity/animal/Animal;Lnet/minecraft/world/entity/AgeableMob;)V", at = @At("HEAD"))
    private void stextras$onBreed(ServerLevel level, Animal partner, AgeableMob baby, CallbackInfo ci) {
        Animal self = (Animal) (Object) this;
        // This animal's love cause wins; the partner's is used only when this one has none, so the
        // event fires when either parent has a love cause.
        ServerPlayer player = self.getLoveCause() != null ? self.getLoveCause() : partner.getLoveCause();
        if (player != null && baby != null) {
            STPlayerEvents.fireBreed(player, baby, self, partner);
        }
    }
}
