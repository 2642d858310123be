// Stand-in for the Querz NBT type net.querz.nbt.tag.IntArrayTag: a int array tag as the NBT reader builds it.
package net.querz.nbt.tag;

public class IntArrayTag extends Tag<int[]> {

    public IntArrayTag(int[] value) {
        super(value);
    }
}
