/*
 * Converts a QuestDefinition to and from a CompoundTag. toNbt writes an optional field only when
 * it holds a set value, and fromNbt uses tag.contains to tell a missing key from a written one.
 * Both methods use the same key names, and the two private helpers turn lists of ResourceLocation
 * into string list tags and back. Reward sets are handed to QuestRewardSet's own toNbt and
 * fromNbt. fromNbt also accepts a single "type" string and a "subordinate_rewards" key, which
 * toNbt never writes.
 */
package org.dorlanor.stextras.quest.codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.MobCategory;

import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.quest.definition.QuestDefinition;
import org.dorlanor.stextras.quest.definition.QuestObjectiveType;
import org.dorlanor.stextras.quest.definition.QuestRarity;
import org.dorlanor.stextras.quest.definition.QuestRewardSet;
import org.dorlanor.stextras.quest.definition.QuestSubordinateMode;

/**
 * Manual NBT codec for {@link QuestDefinition}.
 * <p>
 * {@link QuestRewardSet} handles its own nested serialization; this class
 * handles the remaining fields of the definition.
 */
public final class QuestDefinitionNbtCodec {

    /**
     * Unset values are left out of the tag: null references, empty lists, negative limits, a false
     * statFirst and the NONE subordinate mode. Only id, prestige and amount are written
     * unconditionally, so id must be non-null.
     */
    public static CompoundTag toNbt(QuestDefinition quest) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", quest.id.toString());
        if (quest.name != null) {
            tag.putString("name", quest.name);
        }
        if (quest.creator != null) {
            tag.putString("creator", quest.creator.name());
        }
        if (quest.category != null) {
            tag.putString("category", quest.category.name());
        }
        if (quest.rarity != null) {
            tag.putString("rarity", quest.rarity.name());
        }
        // Zero is written too. Reading a missing int key with getInt also yields 0, so omitting
        // these would read back the same.
        tag.putInt("prestige", quest.prestige);
        tag.putInt("amount", quest.amount);
        // NONE is skipped because fromNbt maps an absent "subordinate" key back to NONE.
        if (quest.subordinate != null && quest.subordinate != QuestSubordinateMode.NONE) {
            tag.putString("subordinate", quest.subordinate.name());
        }
        // Written inline in the same string-list format that resourceListToNbt produces.
        if (!quest.types.isEmpty()) {
            ListTag typeList = new ListTag();
            for (ResourceLocation type : quest.types) {
                typeList.add(StringTag.valueOf(type.toString()));
            }
            tag.put("types", typeList);
        }
        if (!quest.damageTypes.isEmpty()) {
            tag.put("damageTypes", resourceListToNbt(quest.damageTypes));
        }
        if (!quest.damageTypeTags.isEmpty()) {
            tag.put("damageTypeTags", resourceListToNbt(quest.damageTypeTags));
        }
        if (!quest.enchantItems.isEmpty()) {
            tag.put("enchantItems", resourceListToNbt(quest.enchantItems));
        }
        if (!quest.enchantments.isEmpty()) {
            tag.put("enchantments", resourceListToNbt(quest.enchantments));
        }
        // A negative level means no limit and writes no key. For example, -1 is omitted while 0 is
        // stored as 0, so on reading the field keeps the value a new QuestDefinition starts with.
        if (quest.minEnchantLevel >= 0) {
            tag.putInt("minEnchantLevel", quest.minEnchantLevel);
        }
        if (quest.maxEnchantLevel >= 0) {
            tag.putInt("maxEnchantLevel", quest.maxEnchantLevel);
        }
        if (quest.spiritLevel != null) {
            tag.putString("spiritLevel", quest.spiritLevel.toString());
        }
        if (quest.mobCategory != null) {
            tag.putString("mobCategory", quest.mobCategory.name());
        }
        if (quest.race != null) {
            tag.putString("race", quest.race.toString());
        }
        if (quest.minStage >= 0) {
            tag.putInt("minStage", quest.minStage);
        }
        if (quest.maxStage >= 0) {
            tag.putInt("maxStage", quest.maxStage);
        }
        // Stored under "cooldown", not under the field's name.
        if (quest.cooldownSeconds >= 0) {
            tag.putInt("cooldown", quest.cooldownSeconds);
        }
        if (quest.statFirst) {
            tag.putBoolean("statFirst", true);
        }
        // Unlike the other lists, tags may be null, so both null and empty are treated as unset.
        if (quest.tags != null && !quest.tags.isEmpty()) {
            ListTag tagList = new ListTag();
            for (String t : quest.tags) {
                tagList.add(StringTag.valueOf(t));
            }
            tag.put("tags", tagList);
        }
        if (quest.rewards != null) {
            tag.put("rewards", quest.rewards.toNbt());
        }
        // An empty subordinate reward set is omitted, while rewards is written whenever it is
        // non-null.
        if (quest.subordinateRewards != null && !quest.subordinateRewards.isEmpty()) {
            tag.put("subordinateRewards", quest.subordinateRewards.toNbt());
        }
        return tag;
    }

    /**
     * Starts from a new QuestDefinition and overwrites only the fields whose keys are present.
     * List entries are appended to the lists the new object already holds.
     */
    public static QuestDefinition fromNbt(CompoundTag tag) {
        QuestDefinition quest = new QuestDefinition();
        quest.id = ResourceLocation.parse(tag.getString("id"));
        if (tag.contains("name")) {
            quest.name = tag.getString("name");
        }
        // If the key is missing or names no constant, valueOf throws, and the catch falls back to
        // MASTER here and DAILY for category.
        try {
            quest.creator = QuestObjectiveType.valueOf(tag.getString("creator"));
        } catch (Exception e) {
            quest.creator = QuestObjectiveType.MASTER;
        }
        try {
            quest.category = QuestCategory.valueOf(tag.getString("category"));
        } catch (Exception e) {
            quest.category = QuestCategory.DAILY;
        }
        // Rarity has no fallback, so an unknown name makes fromNbt throw. The same holds for
        // mobCategory below.
        if (tag.contains("rarity")) {
            quest.rarity = QuestRarity.valueOf(tag.getString("rarity"));
        }
        quest.prestige = tag.getInt("prestige");
        quest.amount = tag.getInt("amount");
        quest.subordinate = tag.contains("subordinate")
                ? QuestSubordinateMode.fromString(tag.getString("subordinate"))
                : QuestSubordinateMode.NONE;
        // The "types" list wins. The single "type" string is read only when no list is present.
        if (tag.contains("types")) {
            // getList with TAG_STRING yields an empty list if the stored list holds another
            // element type, so nothing is added.
            ListTag typeList = tag.getList("types", Tag.TAG_STRING);
            for (int i = 0; i < typeList.size(); i++) {
                quest.types.add(ResourceLocation.parse(typeList.getString(i)));
            }
        } else if (tag.contains("type")) {
            quest.types.add(ResourceLocation.parse(tag.getString("type")));
        }
        if (tag.contains("damageTypes")) {
            readResourceList(tag.getList("damageTypes", Tag.TAG_STRING), quest.damageTypes);
        }
        if (tag.contains("damageTypeTags")) {
            readResourceList(tag.getList("damageTypeTags", Tag.TAG_STRING), quest.damageTypeTags);
        }
        if (tag.contains("enchantItems")) {
            readResourceList(tag.getList("enchantItems", Tag.TAG_STRING), quest.enchantItems);
        }
        if (tag.contains("enchantments")) {
            readResourceList(tag.getList("enchantments", Tag.TAG_STRING), quest.enchantments);
        }
        if (tag.contains("minEnchantLevel")) {
            quest.minEnchantLevel = tag.getInt("minEnchantLevel");
        }
        if (tag.contains("maxEnchantLevel")) {
            quest.maxEnchantLevel = tag.getInt("maxEnchantLevel");
        }
        if (tag.contains("spiritLevel")) {
            quest.spiritLevel = ResourceLocation.parse(tag.getString("spiritLevel"));
        }
        if (tag.contains("mobCategory")) {
            quest.mobCategory = MobCategory.valueOf(tag.getString("mobCategory"));
        }
        if (tag.contains("race")) {
            quest.race = ResourceLocation.parse(tag.getString("race"));
        }
        if (tag.contains("minStage")) {
            quest.minStage = tag.getInt("minStage");
        }
        if (tag.contains("maxStage")) {
            quest.maxStage = tag.getInt("maxStage");
        }
        if (tag.contains("cooldown")) {
            // Values below -1 are raised to -1. For example, -5 becomes -1 and 30 stays 30.
            quest.cooldownSeconds = Math.max(-1, tag.getInt("cooldown"));
        }
        if (tag.contains("statFirst")) {
            quest.statFirst = tag.getBoolean("statFirst");
        }
        if (tag.contains("tags")) {
            ListTag tagList = tag.getList("tags", Tag.TAG_STRING);
            // A fresh list is created only when the key exists. Otherwise tags keeps its initial
            // value, which toNbt accepts even if it is null.
            quest.tags = new ArrayList<>();
            for (int i = 0; i < tagList.size(); i++) {
                quest.tags.add(tagList.getString(i));
            }
        }
        // rewards is never left null after reading: a missing key gives an empty QuestRewardSet.
        if (tag.contains("rewards")) {
            quest.rewards = QuestRewardSet.fromNbt(tag.getCompound("rewards"));
        } else {
            quest.rewards = new QuestRewardSet();
        }
        // The camelCase key is preferred. The snake_case key is consulted only when the camelCase
        // one is missing.
        if (tag.contains("subordinateRewards")) {
            quest.subordinateRewards = QuestRewardSet.fromNbt(tag.getCompound("subordinateRewards"));
        } else if (tag.contains("subordinate_rewards")) {
            quest.subordinateRewards = QuestRewardSet.fromNbt(tag.getCompound("subordinate_rewards"));
        } else {
            quest.subordinateRewards = new QuestRewardSet();
        }
        return quest;
    }

    /**
     * Takes any Iterable, so every collection field of the definition can be passed straight in.
     */
    private static ListTag resourceListToNbt(Iterable<ResourceLocation> values) {
        ListTag list = new ListTag();
        for (ResourceLocation value : values) {
            list.add(StringTag.valueOf(value.toString()));
        }
        return list;
    }

    /**
     * Appends to out rather than replacing it. out must be non-null and modifiable, and entries
     * already in it are kept.
     */
    private static void readResourceList(ListTag tag, List<ResourceLocation> out) {
        for (int i = 0; i < tag.size(); i++) {
            out.add(ResourceLocation.parse(tag.getString(i)));
        }
    }

    private QuestDefinitionNbtCodec() {
    }
}
