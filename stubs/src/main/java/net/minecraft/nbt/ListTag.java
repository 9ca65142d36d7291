/* Stand-in for Minecraft's ListTag (host, not the real game): an NBT list whose elements share one type. */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    /** Type id of the elements, 0 while nothing was ever added. */
    public int getElementType() {
        return type;
    }

    private void check(Tag tag) {
        if (tag.getId() == TAG_END) throw new UnsupportedOperationException("Cannot add an end tag to a list");
        if (type == TAG_END) {
            type = tag.getId();
        } else if (type != tag.getId()) {
            throw new UnsupportedOperationException("Cannot add tag of type " + tag.getId() + " to list of type " + type);
        }
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public Tag set(int index, Tag tag) {
        check(tag);
        return list.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        check(tag);
        list.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        // The element type is kept after the last element goes, so an emptied list still rejects
        // other types; Minecraft's ListTag resets it to 0 then.
        return list.remove(index);
    }

    private Tag at(int i) {
        return i >= 0 && i < list.size() ? list.get(i) : null;
    }

    /** The string at {@code i}; "" when out of range or not a string. */
    public String getString(int i) {
        return at(i) instanceof StringTag s ? s.getAsString() : "";
    }

    public int getInt(int i) {
        // Any number converts here; Minecraft's ListTag gives 0 unless the element is an int tag.
        return at(i) instanceof NumericTag n ? n.getAsInt() : 0;
    }

    public CompoundTag getCompound(int i) {
        return at(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        ListTag out = new ListTag();
        out.type = type;
        for (Tag t : list) out.list.add(t.copy());
        return out;
    }

    @Override
    public String getAsString() {
        return toString();
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? TAG_END : type);
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) sb.append(i == 0 ? "" : ",").append(list.get(i));
        return sb.append(']').toString();
    }
}
