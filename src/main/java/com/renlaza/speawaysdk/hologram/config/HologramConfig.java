package com.renlaza.speawaysdk.hologram.config;

import java.util.List;

import de.exlll.configlib.Comment;

/**
 * Settings of the hologram platform, loaded from holograms.yml. The no-argument constructor gives
 * the defaults for missing keys.
 */
public record HologramConfig(
        @Comment("Soft limit: a loaded hologram with more lines on one page is only logged.")
        int maxLinesPerHologram,
        @Comment("Visibility distance (blocks) of new holograms.")
        double defaultVisibilityDistance,
        @Comment("Most hologram views one player gets at once; 0 means no limit.")
        int maxViewsPerPlayer,
        @Comment("Shortest periodic placeholder refresh (ms), whatever a hologram asks for.")
        long minUpdateIntervalMillis,
        @Comment("Hide holograms standing in the WorldGuard regions below (only when WorldGuard runs).")
        boolean worldGuardRegionCheck,
        List<String> hiddenRegions) {

    public HologramConfig() {
        this(50, 48.0, 0, 50L, false, List.of());
    }

    public HologramConfig {
        hiddenRegions = hiddenRegions == null ? List.of() : List.copyOf(hiddenRegions);
    }
}
