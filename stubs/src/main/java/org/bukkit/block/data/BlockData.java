// Stand-in for the Paper API type org.bukkit.block.data.BlockData: a block state, made by Bukkit.createBlockData (standin.paper.StandInBlockData).
package org.bukkit.block.data;

public interface BlockData extends Cloneable {

    /** The state as {@code namespace:key[property=value,...]}. */
    String getAsString();

    BlockData clone();
}
