package com.renlaza.speawaysdk.arena.model;

import org.bukkit.block.data.BlockData;
import org.jetbrains.annotations.NotNull;

/**
 * One block of a schematic, relative to the paste origin.
 */
public record BlockEntry(int relX, int relY, int relZ, @NotNull BlockData blockData) {

    // The trailing seed argument is not used.
    public BlockEntry(int relX, int relY, int relZ, @NotNull BlockData blockData, int seed) {
        this(relX, relY, relZ, blockData);
    }
}
