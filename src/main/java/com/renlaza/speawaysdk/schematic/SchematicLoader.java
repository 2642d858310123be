package com.renlaza.speawaysdk.schematic;

import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Location;

/**
 * Loads schematic files and pastes them into a world; the trailing int arguments are not used.
 */
public interface SchematicLoader {

    Schematic load(Path path, int seed) throws IOException;

    CompletableFuture<Void> paste(Schematic schematic, Location origin, int seed);

    default Schematic load(Path path) throws IOException {
        return load(path, 0);
    }

    /**
     * Pastes with the schematic's minimum corner at the origin block; completes on the main thread.
     */
    default CompletableFuture<Void> paste(Schematic schematic, Location origin) {
        return paste(schematic, origin, 0);
    }
}
