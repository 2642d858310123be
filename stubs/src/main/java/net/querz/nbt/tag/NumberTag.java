// Stand-in for the Querz NBT type net.querz.nbt.tag.NumberTag: the common base of the numeric tags.
package net.querz.nbt.tag;

public abstract class NumberTag<T extends Number> extends Tag<T> {

    protected NumberTag(T value) {
        super(value);
    }

    public int asInt() {
        return getValue().intValue();
    }

    public long asLong() {
        return getValue().longValue();
    }

    public double asDouble() {
        return getValue().doubleValue();
    }
}
