// Stand-in for the Querz NBT type net.querz.nbt.tag.CompoundTag: named child tags, with the typed getters the parsers call.
package net.querz.nbt.tag;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag extends Tag<Map<String, Tag<?>>> {

    public CompoundTag() {
        super(new LinkedHashMap<>());
    }

    public Tag<?> put(String key, Tag<?> tag) {
        return getValue().put(key, tag);
    }

    public Tag<?> get(String key) {
        return getValue().get(key);
    }

    public int size() {
        return getValue().size();
    }

    public Set<Map.Entry<String, Tag<?>>> entrySet() {
        return getValue().entrySet();
    }

    /** The child compound, or null when the key is missing or holds another type. */
    public CompoundTag getCompoundTag(String key) {
        return get(key) instanceof CompoundTag tag ? tag : null;
    }

    /** The child number, or null when the key is missing or holds another type. */
    public NumberTag<?> getNumberTag(String key) {
        return get(key) instanceof NumberTag<?> tag ? tag : null;
    }

    /** The child byte array, or null when the key is missing or holds another type. */
    public byte[] getByteArray(String key) {
        return get(key) instanceof ByteArrayTag tag ? tag.getValue() : null;
    }
}
