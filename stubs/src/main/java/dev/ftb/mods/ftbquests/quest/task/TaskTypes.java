/* Small replacement for FTB Quests' TaskTypes (library): the registry of task types by id. */
package dev.ftb.mods.ftbquests.quest.task;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import dev.ftb.mods.ftblibrary.icon.Icon;

import net.minecraft.resources.ResourceLocation;

public final class TaskTypes {
    public static final Map<ResourceLocation, TaskType> TYPES = new LinkedHashMap<>();

    public static TaskType register(ResourceLocation name, TaskType.Provider provider, Supplier<Icon> iconSupplier) {
        if (TYPES.containsKey(name)) {
            throw new IllegalStateException("Task type " + name + " is already registered");
        }
        TaskType type = new TaskType(name, provider, iconSupplier);
        TYPES.put(name, type);
        return type;
    }
}
