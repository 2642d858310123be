// Stand-in for the Querz NBT type net.querz.nbt.tag.LongTag: a long tag as the NBT reader builds it.
package net.querz.nbt.tag;

public class LongTag extends NumberTag<Long> {

    public LongTag(long value) {
        super(value);
    }
}
