package com.renlaza.speawaysdk.hologram.store;

import java.util.List;
import java.util.Map;

/**
 * Stored form of one page. Action maps are keyed by click type name, zone actions by zone id.
 */
public record PageData(
        int index,
        List<LineData> lines,
        Map<String, List<String>> actions,
        Map<String, Map<String, List<String>>> zoneActions,
        List<ZoneData> zones) {

    /** A page without zones. */
    public PageData(int index, List<LineData> lines, Map<String, List<String>> actions) {
        this(index, lines, actions, Map.of(), List.of());
    }
}
