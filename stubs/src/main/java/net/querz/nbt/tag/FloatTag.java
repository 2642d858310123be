// Stand-in for the Querz NBT type net.querz.nbt.tag.FloatTag: a float tag as the NBT reader builds it.
package net.querz.nbt.tag;

public class FloatTag extends NumberTag<Float> {

    public FloatTag(float value) {
        super(value);
    }
}
