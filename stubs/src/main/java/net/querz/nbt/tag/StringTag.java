// Stand-in for the Querz NBT type net.querz.nbt.tag.StringTag: a string tag as the NBT reader builds it.
package net.querz.nbt.tag;

public class StringTag extends Tag<String> {

    public StringTag(String value) {
        super(value);
    }
}
