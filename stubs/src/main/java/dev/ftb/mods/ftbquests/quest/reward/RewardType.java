/* Small replacement for FTB Quests' RewardType (library): a registered kind of reward with its factory, icon and name. */
package dev.ftb.mods.ftbquests.quest.reward;

import java.util.function.Supplier;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftbquests.quest.Quest;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class RewardType {
    private final ResourceLocation typeId;
    private final Provider provider;
    /**
     * The icon supplier is stored but never handed out, unlike FTB Quests' RewardType, whose icon
     * can be read back.
     */
    private final Supplier<Icon> iconSupplier;
    private Component displayName;

    RewardType(ResourceLocation typeId, Provider provider, Supplier<Icon> iconSupplier) {
        this.typeId = typeId;
        this.provider = provider;
        this.iconSupplier = iconSupplier;
    }

    public RewardType setDisplayName(Component name) {
        displayName = name;
        return this;
    }

    /** Falls back to the key ftbquests.reward.<namespace>.<path>. */
    public Component getDisplayName() {
        return displayName != null ? displayName
                : Component.translatable("ftbquests.reward." + typeId.getNamespace() + "." + typeId.getPath());
    }

    public Reward createReward(long id, Quest quest) {
        return provider.create(id, quest);
    }

    @FunctionalInterface
    public interface Provider {
        Reward create(long id, Quest quest);
    }
}
