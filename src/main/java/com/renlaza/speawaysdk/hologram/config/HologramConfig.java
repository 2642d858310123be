/*
 * Holds the hologram platform settings that configlib fills from the file, keeping the field
 * defaults for absent keys. Each getter returns one field as it is, except hiddenRegions, which
 * hands out a copy.
 */
package com.renlaza.speawaysdk.hologram.config;

import java.util.ArrayList;
import java.util.List;

import de.exlll.configlib.Comment;
import de.exlll.configlib.Configuration;

/**
 * Settings of the hologram platform, loaded from holograms.yml. A configlib class rather than a
 * record, so a key missing from the file keeps the default set here.
 */
@Configuration
public final class HologramConfig {

    @Comment("Soft limit: a loaded hologram with more lines on one page is only logged.")
    private int maxLinesPerHologram = 50;
    @Comment("Visibility distance (blocks) of new holograms.")
    private double defaultVisibilityDistance = 48.0;
    @Comment("Most hologram views one player gets at once; 0 means no limit.")
    private int maxViewsPerPlayer = 0;
    @Comment("Shortest periodic placeholder refresh (ms), whatever a hologram asks for.")
    private long minUpdateIntervalMillis = 50L;
    @Comment("Hide holograms standing in the WorldGuard regions below (only when WorldGuard runs).")
    private boolean worldGuardRegionCheck = false;
    /**
     * Region names used together with worldGuardRegionCheck; the list starts empty.
     */
    private List<String> hiddenRegions = new ArrayList<>();

    public int maxLinesPerHologram() {
        return maxLinesPerHologram;
    }

    public double defaultVisibilityDistance() {
        return defaultVisibilityDistance;
    }

    public int maxViewsPerPlayer() {
        return maxViewsPerPlayer;
    }

    public long minUpdateIntervalMillis() {
        return minUpdateIntervalMillis;
    }

    public boolean worldGuardRegionCheck() {
        return worldGuardRegionCheck;
    }

    public List<String> hiddenRegions() {
        // A null field reads as an empty list. Otherwise the result is an unmodifiable copy, so
        // callers cannot change the loaded settings, and later changes to the field do not show in
        // a list already returned.
        return hiddenRegions == null ? List.of() : List.copyOf(hiddenRegions);
    }
}
