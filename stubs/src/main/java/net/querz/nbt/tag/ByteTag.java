// Stand-in for the Querz NBT type net.querz.nbt.tag.ByteTag: a byte tag as the NBT reader builds it.
package net.querz.nbt.tag;

public class ByteTag extends NumberTag<Byte> {

    public ByteTag(byte value) {
        super(value);
    }
}
