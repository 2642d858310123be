// Stand-in for the Querz NBT type net.querz.nbt.io.NamedTag: the root tag of a file with its name.
package net.querz.nbt.io;

import net.querz.nbt.tag.Tag;

public class NamedTag {

    private final String name;
    private final Tag<?> tag;

    public NamedTag(String name, Tag<?> tag) {
        this.name = name;
        this.tag = tag;
    }

    public String getName() {
        return name;
    }

    public Tag<?> getTag() {
        return tag;
    }
}
