package com.renlaza.speawaysdk.arena.model;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Parsed schematic ready to paste: its size and every block with coordinates relative to the origin.
 */
public record SchematicData(int width, int height, int length, @NotNull List<BlockEntry> blocks) {

    // The trailing seed argument is not used.
    public SchematicData(int width, int height, int length, @NotNull List<BlockEntry> blocks, int seed) {
        this(width, height, length, blocks);
    }

    @NotNull
    public List<BlockEntry> blocks(int seed) {
        return blocks;
    }
}
