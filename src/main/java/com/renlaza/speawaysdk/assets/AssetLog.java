package com.renlaza.speawaysdk.assets;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Pipeline progress lines: INFO with asset debug on, FINE otherwise. */
final class AssetLog {

    private AssetLog() {
    }

    static void info(Logger log, boolean verbose, String message) {
        log.log(verbose ? Level.INFO : Level.FINE, message);
    }
}
