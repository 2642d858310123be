// Stand-in for the Querz NBT type net.querz.nbt.tag.IntTag: a int tag as the NBT reader builds it.
package net.querz.nbt.tag;

public class IntTag extends NumberTag<Integer> {

    public IntTag(int value) {
        super(value);
    }
}
