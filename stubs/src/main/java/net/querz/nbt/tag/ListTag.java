// Stand-in for the Querz NBT type net.querz.nbt.tag.ListTag: a list of tags of one type as the NBT reader builds it.
package net.querz.nbt.tag;

import java.util.List;

public class ListTag<T extends Tag<?>> extends Tag<List<T>> {

    public ListTag(List<T> value) {
        super(List.copyOf(value));
    }

    public int size() {
        return getValue().size();
    }
}
