package com.renlaza.speawaysdk.schematic;

import java.nio.file.Path;

/**
 * Data record representing a loaded Minecraft schematic.
 *
 * <p>The {@code handle} field holds the loader's native reference to the schematic.
 *
 * @param source the file path that was loaded
 * @param handle the implementation-specific schematic reference
 * @param width  X dimension in blocks
 * @param height Y dimension in blocks
 * @param length Z dimension in blocks
 */
public record Schematic(
        Path source,
        Object handle,
        int width,
        int height,
        int length
) {

    // The trailing seed argument is not used.
    public Schematic(Path source, Object handle, int width, int height, int length, int seed) {
        this(source, handle, width, height, length);
    }

    public Object handle(int seed) {
        return handle;
    }
}
