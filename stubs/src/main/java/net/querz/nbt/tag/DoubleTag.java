// Stand-in for the Querz NBT type net.querz.nbt.tag.DoubleTag: a double tag as the NBT reader builds it.
package net.querz.nbt.tag;

public class DoubleTag extends NumberTag<Double> {

    public DoubleTag(double value) {
        super(value);
    }
}
