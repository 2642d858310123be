package com.renlaza.speawaysdk.resourcepack;

import java.io.IOException;
import java.nio.file.Path;

/**
 * Collects files for a resource pack and writes them as one zip.
 */
public interface ResourcePackBuilder {

    /** Adds every file under {@code assetsPath} as {@code assets/<namespace>/<relative path>}. */
    ResourcePackBuilder addNamespace(String namespace, Path assetsPath);

    /** Adds (or replaces) one zip entry. */
    ResourcePackBuilder addFile(String zipEntryPath, byte[] content);

    /** Writes the zip to {@code outputDir/zipFileName} and returns its path. */
    Path build(Path outputDir, String zipFileName) throws IOException;

    /** SHA-1 (lower-case hex) of the last built zip, or null before the first build. */
    String getPackHash();
}
