// Stand-in for the Paper API type org.bukkit.block.Block: one block position of a world (kept by standin.paper.StandInWorldData).
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public interface Block {

    World getWorld();

    int getX();

    int getY();

    int getZ();

    /** Null when the block is of a kind the stand-in Material enum lacks; read getBlockData then. */
    Material getType();

    BlockData getBlockData();

    void setType(Material type, boolean applyPhysics);

    void setBlockData(BlockData data, boolean applyPhysics);
}
