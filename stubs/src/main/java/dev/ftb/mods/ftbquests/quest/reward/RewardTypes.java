/* Small replacement for FTB Quests' RewardTypes (library): the registry of reward types by id. */
package dev.ftb.mods.ftbquests.quest.reward;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import dev.ftb.mods.ftblibrary.icon.Icon;

import net.minecraft.resources.ResourceLocation;

public final class RewardTypes {
    public static final Map<ResourceLocation, RewardType> TYPES = new LinkedHashMap<>();

    public static RewardType register(ResourceLocation name, RewardType.Provider provider, Supplier<Icon> iconSupplier) {
        if (TYPES.containsKey(name)) {
            throw new IllegalStateException("Reward type " + name + " is already registered");
        }
        RewardType type = new RewardType(name, provider, iconSupplier);
        TYPES.put(name, type);
        return type;
    }
}
