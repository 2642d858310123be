package com.renlaza.speawaysdk.hologram.api;

import java.util.Collection;
import java.util.Optional;

import org.bukkit.Location;
import org.jetbrains.annotations.NotNull;

/**
 * Entry point of the hologram API, returned by RenlazaSDK.holograms(). Ids are matched ignoring
 * case.
 */
public interface HologramRegistry {

    @NotNull HologramBuilder builder();

    @NotNull Optional<Hologram> get(@NotNull String id);

    @NotNull Collection<Hologram> getAll();

    @NotNull Collection<Hologram> getNearby(@NotNull Location location, double radius);

    void remove(@NotNull String id);

    void removeAll();

    void spawnAll();

    void despawnAll();
}
