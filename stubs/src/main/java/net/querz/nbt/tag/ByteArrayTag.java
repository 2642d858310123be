// Stand-in for the Querz NBT type net.querz.nbt.tag.ByteArrayTag: a byte array tag as the NBT reader builds it.
package net.querz.nbt.tag;

public class ByteArrayTag extends Tag<byte[]> {

    public ByteArrayTag(byte[] value) {
        super(value);
    }
}
