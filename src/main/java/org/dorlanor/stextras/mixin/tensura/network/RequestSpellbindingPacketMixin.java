/*
 * Wraps the server-side work of the spellbinding request packet so that a spell-binding event
 * fires only when an adding request actually produces a new binding. The redirect replaces the
 * packet's queue call with a task that snapshots slot 0 of the open spellbinding menu, runs the
 * original task, and then inspects the slot again. The packet's skill id and adding flag are read
 * by reflection: zero-argument methods are tried first, then fields by name, and then any field of
 * the matching type.
 */
package org.dorlanor.stextras.mixin.tensura.network;

import dev.architectury.networking.NetworkManager;

import io.github.manasmods.tensura.menu.SpellbindingMenu;
import io.github.manasmods.tensura.network.c2s.RequestSpellbindingPacket;
import io.github.manasmods.tensura.registry.item.TensuraMaterialItems;
import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;

import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.dorlanor.stextras.event.STPlayerEvents;
import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = RequestSpellbindingPacket.class, remap = false)
public abstract class RequestSpellbindingPacketMixin {

    /**
     * With require = 0, a missing queue call leaves the packet untouched, and no spell-binding
     * events fire.
     */
    @Redirect(
            method = "handle(Ldev/architectury/networking/NetworkManager$PacketContext;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Ldev/architectury/networking/NetworkManager$PacketContext;queue(Ljava/lang/Runnable;)V"
            ),
            remap = false,
            require = 0
    )
    private void stextras$onSpellbindingQueue(NetworkManager.PacketContext context, Runnable originalRunnable) {
        // The original runnable still runs inside this single queued task, so the packet's own
        // effect is unchanged and the checks simply surround it.
        context.queue(() -> {
            ResourceLocation skillId = stextras$packetSkillId();
            boolean adding = stextras$packetAdding();

            Player player = context.getPlayer();
            boolean inSpellbindingMenu = false;
            boolean hadBindingBefore = false;
            boolean wasUnboundTome = false;
            ItemStack beforeStack = ItemStack.EMPTY;

            // A snapshot is taken only for an adding request with a resolved skill id while a
            // spellbinding menu is open. Removals, unknown ids and other menus just run the
            // original task and return.
            if (adding && skillId != null && player != null && player.containerMenu instanceof SpellbindingMenu menu) {
                inSpellbindingMenu = true;
                // The copy matters because the original task may change the slot's stack in place.
                // Without it, the before and after comparison could be made against the same
                // object.
                beforeStack = menu.getBlockEntity().getItem(0).copy();
                hadBindingBefore = stextras$hasBoundSkill(beforeStack, skillId);
                wasUnboundTome = beforeStack.is(TensuraMaterialItems.UNBOUND_TOME.get());
            }

            originalRunnable.run();

            // If the item already carried this skill, binding it again fires nothing.
            if (!inSpellbindingMenu || hadBindingBefore) {
                return;
            }

            // The player and menu are read again after the original task, since it may have
            // changed or closed the menu.
            player = context.getPlayer();
            if (!(player instanceof ServerPlayer serverPlayer) || !(player.containerMenu instanceof SpellbindingMenu afterMenu)) {
                return;
            }

            ItemStack afterStack = afterMenu.getBlockEntity().getItem(0);
            boolean nowBoundToSpellCastItem = stextras$hasBoundSkill(afterStack, skillId);
            // An unbound tome counts as converted when the slot now holds a different, non-empty
            // item that is not an unbound tome and differs from the snapshot in item or
            // components. This lets a bound result fire even when it carries neither skill
            // component checked below.
            boolean unboundTomeConverted = wasUnboundTome
                    && !afterStack.isEmpty()
                    && !afterStack.is(TensuraMaterialItems.UNBOUND_TOME.get())
                    && !ItemStack.isSameItemSameComponents(beforeStack, afterStack);

            if (nowBoundToSpellCastItem || unboundTomeConverted) {
                STPlayerEvents.fireSpellBinding(serverPlayer, skillId);
            }
        });
    }

    @Unique
    private static boolean stextras$hasBoundSkill(ItemStack stack, ResourceLocation skillId) {
        if (stack == null || stack.isEmpty() || skillId == null) {
            return false;
        }

        ResourceLocation singleSkill = stack.get(TensuraDataComponents.SKILL.get());
        // Objects.equals tolerates a missing component, which comes back as null.
        if (Objects.equals(singleSkill, skillId)) {
            return true;
        }

        List<ResourceLocation> skillList = stack.get(TensuraDataComponents.SKILL_LIST.get());
        return skillList != null && skillList.contains(skillId);
    }

    // Packet members are read reflectively, trying accessor methods first and then fields
    @Unique
    @Nullable
    private ResourceLocation stextras$packetSkillId() {
        Object packet = (Object) this;
        // The names are tried in order: id, then skillId, then abilityId. The first one that
        // yields a ResourceLocation wins.
        ResourceLocation methodValue = stextras$readResourceLocationMethod(packet, "id", "skillId", "abilityId");
        if (methodValue != null) {
            return methodValue;
        }
        return stextras$readFirstResourceLocationField(packet, "id", "skillId", "abilityId");
    }

    @Unique
    private boolean stextras$packetAdding() {
        // If no method or field provides the flag, adding is false, and the hook then behaves as
        // for a removal.
        Object packet = (Object) this;
        Boolean methodValue = stextras$readBooleanMethod(packet, "adding", "isAdding", "add");
        if (methodValue != null) {
            return methodValue;
        }
        Boolean fieldValue = stextras$readFirstBooleanField(packet, "adding", "isAdding", "add");
        return fieldValue != null && fieldValue;
    }

    @Unique
    @Nullable
    private static ResourceLocation stextras$readResourceLocationMethod(Object target, String... names) {
        // getDeclaredMethod sees only methods declared on the runtime class itself, not inherited
        // ones. A missing name, an access failure or a non-ResourceLocation result moves on to the
        // next name.
        Class<?> type = target.getClass();
        for (String name : names) {
            try {
                var method = type.getDeclaredMethod(name);
                if (method.getParameterCount() != 0) {
                    continue;
                }
                method.setAccessible(true);
                Object value = method.invoke(target);
                if (value instanceof ResourceLocation resourceLocation) {
                    return resourceLocation;
                }
            } catch (ReflectiveOperationException | SecurityException ignored) {
            }
        }
        return null;
    }

    @Unique
    @Nullable
    private static ResourceLocation stextras$readFirstResourceLocationField(Object target, String... preferredNames) {
        Class<?> type = target.getClass();
        for (String name : preferredNames) {
            try {
                var field = type.getDeclaredField(name);
                // Static fields are skipped, so only per-packet values are considered.
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(target);
                if (value instanceof ResourceLocation resourceLocation) {
                    return resourceLocation;
                }
            } catch (ReflectiveOperationException | SecurityException ignored) {
            }
        }

        // The fallback returns the first non-static field that holds a ResourceLocation, in
        // reflection order. Java does not specify that order, so when several such fields exist
        // the one chosen is not fixed.
        for (var field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                field.setAccessible(true);
                Object value = field.get(target);
                if (value instanceof ResourceLocation resourceLocation) {
                    return resourceLocation;
                }
            } catch (ReflectiveOperationException | SecurityException ignored) {
            }
        }
        return null;
    }

    @Unique
    @Nullable
    private static Boolean stextras$readBooleanMethod(Object target, String... names) {
        Class<?> type = target.getClass();
        for (String name : names) {
            try {
                var method = type.getDeclaredMethod(name);
                // Only methods returning primitive boolean qualify. A method returning Boolean is
                // skipped.
                if (method.getReturnType() != boolean.class || method.getParameterCount() != 0) {
                    continue;
                }
                method.setAccessible(true);
                return (Boolean) method.invoke(target);
            } catch (ReflectiveOperationException | SecurityException ignored) {
            }
        }
        return null;
    }

    @Unique
    @Nullable
    private static Boolean stextras$readFirstBooleanField(Object target, String... preferredNames) {
        Class<?> type = target.getClass();
        for (String name : preferredNames) {
            try {
                var field = type.getDeclaredField(name);
                if (field.getType() != boolean.class || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                return field.getBoolean(target);
            } catch (ReflectiveOperationException | SecurityException ignored) {
            }
        }

        // The fallback takes the first non-static primitive boolean field of any name, again in
        // unspecified reflection order.
        for (var field : type.getDeclaredFields()) {
            if (field.getType() != boolean.class || Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                field.setAccessible(true);
                return field.getBoolean(target);
            } catch (ReflectiveOperationException | SecurityException ignored) {
            }
        }
        return null;
    }
}
