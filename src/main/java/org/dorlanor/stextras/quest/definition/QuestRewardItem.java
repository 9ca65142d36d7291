/*
 * One item reward, an item id and a stack count, stored to and read from a CompoundTag.
 */
package org.dorlanor.stextras.quest.definition;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/** Item reward */
public class QuestRewardItem {
    public ResourceLocation id;
    public int count = 1;

    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        // A null id is left out of the tag, and fromNbt then leaves it null.
        if (id != null) {
            tag.putString("id", id.toString());
        }
        tag.putInt("count", count);
        return tag;
    }

    public static QuestRewardItem fromNbt(CompoundTag tag) {
        QuestRewardItem item = new QuestRewardItem();
        if (tag.contains("id")) {
            item.id = ResourceLocation.parse(tag.getString("id"));
        }
        // getInt gives 0 for a missing key, so a tag without "count" loads as 0, not the field
        // default of 1.
        item.count = tag.getInt("count");
        return item;
    }
}
