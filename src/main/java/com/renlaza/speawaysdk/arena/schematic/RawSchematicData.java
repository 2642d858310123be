package com.renlaza.speawaysdk.arena.schematic;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Backend-neutral schematic payload after container parsing.
 *
 * <p>This value is produced by parsers and consumed by resolvers. It does
 * not contain Bukkit/RoseBlock-specific data objects.</p>
 */
public record RawSchematicData(
        int width,
        int height,
        int length,
        @NotNull List<String> paletteStates,
        @NotNull int[] blockIndices) {

    // The trailing seed argument is not used.
    public RawSchematicData(int width, int height, int length, @NotNull List<String> paletteStates, @NotNull int[] blockIndices, int seed) {
        // Delegates unchanged to the canonical constructor.
        this(width, height, length, paletteStates, blockIndices);
    }

    // Accessor overloads taking an extra seed argument, which is ignored.
    public int width(int seed) {
        return width;
    }

    public int height(int seed) {
        return height;
    }

    public int length(int seed) {
        return length;
    }

    @NotNull
    public List<String> paletteStates(int seed) {
        return paletteStates;
    }

    @NotNull
    public int[] blockIndices(int seed) {
        // Returns the record's own array, so a caller's writes are seen by every other holder of
        // this record.
        return blockIndices;
    }
}
