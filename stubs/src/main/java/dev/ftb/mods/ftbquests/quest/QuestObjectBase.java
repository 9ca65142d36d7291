/* Small replacement for FTB Quests' QuestObjectBase (library): an object of the quest file with its id; saved to NBT,
   written to the network and edited through a config group (subclasses add their own fields). */
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;

public abstract class QuestObjectBase {
    public final long id;

    protected QuestObjectBase(long id) {
        this.id = id;
    }

    public Component getAltTitle() {
        return Component.literal(getCodeString());
    }

    /** The title shown for this object. */
    public final Component getTitle() {
        return getAltTitle();
    }

    public String getCodeString() {
        return String.format("%016X", id);
    }

    public void writeData(CompoundTag tag, HolderLookup.Provider provider) {
    }

    public void readData(CompoundTag tag, HolderLookup.Provider provider) {
    }

    public void writeNetData(RegistryFriendlyByteBuf buffer) {
    }

    public void readNetData(RegistryFriendlyByteBuf buffer) {
    }

    public void fillConfigGroup(ConfigGroup config) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "#" + getCodeString();
    }
}
