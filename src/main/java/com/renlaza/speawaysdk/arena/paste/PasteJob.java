package com.renlaza.speawaysdk.arena.paste;

import com.renlaza.speawaysdk.arena.model.BlockEntry;

import java.util.List;

import org.bukkit.World;

/**
 * One throttled paste: the blocks, where they go, and how many are placed per tick.
 */
record PasteJob(World world, int originX, int originY, int originZ, List<BlockEntry> blocks, int blocksPerTick) {
}
