package com.renlaza.speawaysdk.arena.model;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Immutable arena template: a schematic file name relative to the schematics directory, its size,
 * floor Y, spawn points and bounds relative to the paste origin.
 */
public record ArenaTemplate(
        @NotNull String id,
        @NotNull String name,
        @NotNull String schematicFile,
        int width,
        int height,
        int depth,
        @NotNull List<SpawnPoint> spawnPoints,
        int floorY,
        @NotNull BoundingVolume bounds) {

    // Accessor overloads taking an extra seed argument, which is ignored.
    public int width(int seed) {
        return width;
    }

    @NotNull
    public String schematicFile(int seed) {
        return schematicFile;
    }

    @NotNull
    public BoundingVolume bounds(int seed) {
        return bounds;
    }
}
