/*
 * Holds one player's hologram page choices and state values in two concurrent maps. Both maps are
 * keyed by the lower-cased hologram id from key(). Getters fall back to the caller's default when
 * nothing is stored.
 */
package com.renlaza.speawaysdk.hologram.visibility;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One player's in-memory hologram state: the page shown per hologram and the per-hologram state
 * values used by placeholders. Hologram ids are matched ignoring case.
 */
public final class PlayerViewState {

    /**
     * A missing entry makes getPageIndex return the fallback; no range check is made here.
     */
    private final Map<String, Integer> pages = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> values = new ConcurrentHashMap<>();

    public int getPageIndex(@NotNull String hologramId, int fallback) {
        return pages.getOrDefault(key(hologramId), fallback);
    }

    public void setPageIndex(@NotNull String hologramId, int pageIndex) {
        pages.put(key(hologramId), pageIndex);
    }

    public @Nullable String getViewStateValue(@NotNull String hologramId, @NotNull String stateKey,
                                              @Nullable String fallback) {
        // State keys, unlike hologram ids, are case-sensitive.
        Map<String, String> state = values.get(key(hologramId));
        String value = state != null ? state.get(stateKey) : null;
        return value != null ? value : fallback;
    }

    public void setViewStateValue(@NotNull String hologramId, @NotNull String stateKey, @NotNull String value) {
        // The inner map is created on the first value for a hologram; an existing value under the
        // same key is replaced.
        values.computeIfAbsent(key(hologramId), k -> new ConcurrentHashMap<>()).put(stateKey, value);
    }

    private static String key(String hologramId) {
        return hologramId.toLowerCase(Locale.ROOT);
    }
}
