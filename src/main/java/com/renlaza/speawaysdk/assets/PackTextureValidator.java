package com.renlaza.speawaysdk.assets;

import com.renlaza.speawaysdk.resourcepack.impl.DefaultResourcePackBuilder;

import java.util.List;
import java.util.logging.Logger;

/** Checks the required entries against the builder before the zip is written. */
final class PackTextureValidator {

    private PackTextureValidator() {
    }

    /** Logs each required entry the builder lacks; true when none is missing. */
    static boolean logMissingPackTextures(DefaultResourcePackBuilder builder, List<String> entries, Logger logger,
            boolean verbose) {
        boolean ok = true;
        for (String entry : entries) {
            if (!builder.entryPaths().contains(entry)) {
                logger.severe("[Assets] Missing pack entry: " + entry);
                ok = false;
            }
        }
        if (ok) {
            AssetLog.info(logger, verbose, "[Assets] All " + entries.size() + " required pack entries present");
        }
        return ok;
    }
}
