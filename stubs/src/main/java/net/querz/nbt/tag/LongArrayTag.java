// Stand-in for the Querz NBT type net.querz.nbt.tag.LongArrayTag: a long array tag as the NBT reader builds it.
package net.querz.nbt.tag;

public class LongArrayTag extends Tag<long[]> {

    public LongArrayTag(long[] value) {
        super(value);
    }
}
