/* Stand-in for Tensura's common setup (host, not the real mod): registers its configs, content, game rules, menus,
   packet, handlers and the Charybdis cave's room pool (one core room piece, no processors); keeps the per-entity storages across respawn (clone), re-applies race attributes after a
   load, and mirrors changed player storages to the client player of the same JVM. */
package io.github.manasmods.tensura;

import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;
import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.tensura.config.ReincarnationConfig;
import io.github.manasmods.tensura.config.ability.skill.UniqueSkillConfig;
import io.github.manasmods.tensura.handler.DeathHandler;
import io.github.manasmods.tensura.network.c2s.RequestSpellbindingPacket;
import io.github.manasmods.tensura.race.template.TensuraRace;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.block.TensuraBlocks;
import io.github.manasmods.tensura.registry.item.TensuraMaterialItems;
import io.github.manasmods.tensura.registry.item.TensuraMobDropItems;
import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;
import io.github.manasmods.tensura.registry.menu.TensuraMenuTypes;
import io.github.manasmods.tensura.registry.skill.CommonSkills;
import io.github.manasmods.tensura.registry.skill.ExtraSkills;
import io.github.manasmods.tensura.registry.skill.IntrinsicSkills;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.world.TensuraGameRules;
import com.mojang.datafixers.util.Pair;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class Tensura {
    public static final String MOD_ID = "tensura";
    private static boolean initialized;

    /** Idempotent; the host calls it before loading add-ons. */
    public static synchronized void init() {
        if (initialized) return;
        initialized = true;
        ConfigRegistry.registerConfig(new ReincarnationConfig());
        ConfigRegistry.registerConfig(new UniqueSkillConfig());
        TensuraGameRules.init();
        TensuraAttributes.init();
        TensuraDataComponents.init();
        TensuraBlocks.init();
        TensuraMaterialItems.init();
        TensuraMobDropItems.init();
        TensuraSoundEvents.init();
        TensuraMenuTypes.init();
        CommonSkills.init();
        ExtraSkills.init();
        IntrinsicSkills.init();
        ResistanceSkills.init();
        UniqueSkills.init();
        RequestSpellbindingPacket.register();
        DeathHandler.init();
        PlayerEvent.PLAYER_CLONE.register((oldPlayer, newPlayer, wonGame) -> TensuraStorages.copy(oldPlayer, newPlayer));
        TickEvent.SERVER_POST.register(server -> tick());
        Registry.register(BuiltInRegistries.lookup(Registries.TEMPLATE_POOL), ResourceLocation.fromNamespaceAndPath(MOD_ID, "charybdis_cave/rooms"),
                new StructureTemplatePool(List.of(Pair.of(new SinglePoolElement(ResourceLocation.fromNamespaceAndPath(MOD_ID, "charybdis_cave/core_room"),
                        Holder.direct(new StructureProcessorList(List.of()))), 1))));
    }

    /** Host hook for the entity's addAdditionalSaveData. */
    public static void save(Entity entity, CompoundTag tag) {
        TensuraStorages.save(entity, tag);
    }

    /** Host hook for the entity's readAdditionalSaveData. */
    public static void load(Entity entity, CompoundTag tag) {
        TensuraStorages.load(entity, tag);
    }

    /** Re-applies race attributes of loaded entities, then sends changed player storages to the client player. */
    public static void tick() {
        for (TensuraStorages.Storage storage : TensuraStorages.all()) {
            Entity owner = storage.getOwner();
            if (storage.attributesPending && owner instanceof LivingEntity living) {
                storage.attributesPending = false;
                TensuraRace.refreshAttributes(living);
            }
            if (storage.isDirty() && owner instanceof ServerPlayer player) syncToClient(player);
        }
    }

    /** Same JVM as the client: copies the player's storages (through NBT) onto the local player with the same UUID. */
    public static void syncToClient(ServerPlayer player) {
        TensuraStorages.Storage storage = TensuraStorages.of(player);
        storage.resetDirty();
        Minecraft minecraft = Minecraft.getInstance();
        Player local = minecraft == null ? null : minecraft.player;
        if (local != null && local != player && local.getUUID().equals(player.getUUID())) {
            TensuraStorages.Storage copy = TensuraStorages.of(local);
            copy.load(storage.save());
            copy.resetDirty();
            TensuraRace.refreshAttributes(local);
            copy.attributesPending = false;
        }
    }
}
