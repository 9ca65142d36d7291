/*
 * Registers the Charybdis loot processor type under the stextras namespace. On every server start
 * it rewrites the tensura charybdis_cave/rooms template pool by reflection so that its
 * single-template elements run that processor. init has to be called for both steps: it registers
 * the deferred register, which lets CHARYBDIS_LOOT_PROCESSOR resolve, and it hooks the
 * server-start listener that does the injection. Injection failures are logged and leave the pool
 * as far as it got.
 */
package org.dorlanor.stextras.integration.lootr;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.MapCodec;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorList;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;

import org.dorlanor.stextras.Stextras;

public class LootrIntegration {
    private static final DeferredRegister<StructureProcessorType<?>> STRUCTURE_PROCESSORS =
            DeferredRegister.create("stextras", Registries.STRUCTURE_PROCESSOR);

    /**
     * Registered as stextras:charybdis_loot_processor; the type's codec is the processor's unit
     * codec, so the type has no options.
     */
    public static final RegistrySupplier<StructureProcessorType<CharybdisLootProcessor>> CHARYBDIS_LOOT_PROCESSOR =
            STRUCTURE_PROCESSORS.register("charybdis_loot_processor",
                    () -> new StructureProcessorType<>() {
                        @Override
                        public MapCodec<CharybdisLootProcessor> codec() {
                            return CharybdisLootProcessor.CODEC;
                        }
                    });

    public static void init() {
        Stextras.LOGGER.info("STExtras: Initializing Lootr Integration...");
        STRUCTURE_PROCESSORS.register();

        // Runs again for each server that starts, against that server's registry access, so the
        // pool patched is the one loaded for that server.
        LifecycleEvent.SERVER_STARTING.register(server -> injectProcessorIntoTensuraPool(server.registryAccess()));
    }

    private static void injectProcessorIntoTensuraPool(RegistryAccess registryAccess) {
        Stextras.LOGGER.info("STExtras: Attempting to inject processor into Tensura Pool...");
        try {
            // registryOrThrow throws when the registry is absent, and the catch below turns that
            // into a logged error.
            Registry<StructureTemplatePool> templatePoolRegistry = registryAccess.registryOrThrow(Registries.TEMPLATE_POOL);
            var poolId = ResourceLocation.fromNamespaceAndPath("tensura", "charybdis_cave/rooms");
            StructureTemplatePool pool = templatePoolRegistry.get(poolId);

            if (pool == null) {
                Stextras.LOGGER.error("STExtras: FAILED. Could not find pool: " + poolId);
                return;
            }

            // Setting this holder replaces each element's whole processor list, so processors the
            // template had before no longer run on these elements.
            StructureProcessorList myProcessorList = new StructureProcessorList(
                    List.of(new CharybdisLootProcessor())
            );
            // One direct holder is shared by every patched element.
            Holder<StructureProcessorList> myProcessorHolder = Holder.direct(myProcessorList);

            // The processors field is located by type, since field names differ between mappings.
            Field processorsField = null;
            // The first declared field assignable to Holder is taken. Because it is declared on
            // SinglePoolElement, it can also be set on subclasses of that type.
            for (Field f : SinglePoolElement.class.getDeclaredFields()) {
                if (Holder.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    processorsField = f;
                    break;
                }
            }

            if (processorsField == null) {
                Stextras.LOGGER.error("STExtras: FAILED. Could not find 'processors' field.");
                return;
            }

            // The pool keeps its elements both as weighted pairs and as a flat list; both are patched.
            int count = 0;
            for (Field f : StructureTemplatePool.class.getDeclaredFields()) {
                f.setAccessible(true);
                if (List.class.isAssignableFrom(f.getType())) {
                    Object value = f.get(pool);
                    // Empty lists are skipped, and a list's kind is judged from its first item
                    // alone.
                    if (value instanceof List<?> list && !list.isEmpty()) {

                        Object firstItem = list.get(0);
                        if (firstItem instanceof Pair) {
                            for (Object item : list) {
                                // Entries whose element isn't a SinglePoolElement, such as feature
                                // or list elements, are left untouched.
                                if (item instanceof Pair<?, ?> pair && pair.getFirst() instanceof SinglePoolElement singleElement) {
                                    processorsField.set(singleElement, myProcessorHolder);
                                    // count tallies assignments, so an element reached through
                                    // more than one list entry is counted each time.
                                    count++;
                                }
                            }
                        }
                        else if (firstItem instanceof StructurePoolElement) {
                            for (Object item : list) {
                                if (item instanceof SinglePoolElement singleElement) {
                                    processorsField.set(singleElement, myProcessorHolder);
                                    count++;
                                }
                            }
                        }
                    }
                }
            }
            Stextras.LOGGER.info("STExtras: Success! Injected Lootr Processor into " + count + " references.");

        } catch (Exception e) {
            Stextras.LOGGER.error("STExtras: Critical error injecting processor", e);
        }
    }
}
