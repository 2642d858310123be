// Stand-in for the Paper API type org.bukkit.Chunk: a 16x16 column of a world, as World.getChunkAtAsync hands it out.
package org.bukkit;

public interface Chunk {

    int getX();

    int getZ();

    World getWorld();

    boolean isLoaded();
}
