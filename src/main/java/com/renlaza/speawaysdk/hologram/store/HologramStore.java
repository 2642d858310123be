package com.renlaza.speawaysdk.hologram.store;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Persistent storage of hologram records, keyed by id (ignoring case).
 */
public interface HologramStore {

    @NotNull List<HologramData> loadAll();

    void save(@NotNull HologramData data);

    void delete(@NotNull String id);

    boolean exists(@NotNull String id);
}
