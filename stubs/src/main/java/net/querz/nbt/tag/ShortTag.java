// Stand-in for the Querz NBT type net.querz.nbt.tag.ShortTag: a short tag as the NBT reader builds it.
package net.querz.nbt.tag;

public class ShortTag extends NumberTag<Short> {

    public ShortTag(short value) {
        super(value);
    }
}
