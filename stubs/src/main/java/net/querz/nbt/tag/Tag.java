// Stand-in for the Querz NBT type net.querz.nbt.tag.Tag: one named-binary-tag value, as the schematic parsers read it.
package net.querz.nbt.tag;

public abstract class Tag<T> {

    private final T value;

    protected Tag(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
