/* Small replacement for FTB Quests' TaskType (library): a registered kind of task with its factory, icon and name. */
package dev.ftb.mods.ftbquests.quest.task;

import java.util.function.Supplier;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftbquests.quest.Quest;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class TaskType {
    private final ResourceLocation typeId;
    private final Provider provider;
    /**
     * The icon supplier is stored but never handed out, unlike FTB Quests' TaskType, whose icon
     * can be read back.
     */
    private final Supplier<Icon> iconSupplier;
    private Component displayName;

    TaskType(ResourceLocation typeId, Provider provider, Supplier<Icon> iconSupplier) {
        this.typeId = typeId;
        this.provider = provider;
        this.iconSupplier = iconSupplier;
    }

    public TaskType setDisplayName(Component name) {
        displayName = name;
        return this;
    }

    /** Falls back to the key ftbquests.task.<namespace>.<path>. */
    public Component getDisplayName() {
        return displayName != null ? displayName
                : Component.translatable("ftbquests.task." + typeId.getNamespace() + "." + typeId.getPath());
    }

    public Task createTask(long id, Quest quest) {
        return provider.create(id, quest);
    }

    @FunctionalInterface
    public interface Provider {
        Task create(long id, Quest quest);
    }
}
