package com.renlaza.speawaysdk.hologram.api;

import com.renlaza.speawaysdk.hologram.core.HologramTransform;

import org.bukkit.Location;
import org.jetbrains.annotations.NotNull;

/**
 * Builds, registers and spawns one hologram. An id and a location (or transform) are required;
 * persistent holograms are saved by build().
 */
public interface HologramBuilder {

    @NotNull HologramBuilder id(@NotNull String id);

    /** Places the hologram at the location's world, position, yaw and pitch, at scale 1. */
    @NotNull HologramBuilder location(@NotNull Location location);

    @NotNull HologramBuilder transform(@NotNull HologramTransform transform);

    /** Appends a line to the first page. */
    @NotNull HologramBuilder line(@NotNull String content);

    @NotNull HologramBuilder type(@NotNull HologramType type);

    @NotNull HologramBuilder visibility(@NotNull HologramVisibility visibility);

    @NotNull HologramBuilder visibilityDistance(double distance);

    @NotNull HologramBuilder updateInterval(long millis);

    @NotNull HologramBuilder pageTransitionAnim(@NotNull String animation);

    @NotNull HologramBuilder spawnAnim(@NotNull String animation);

    @NotNull HologramBuilder persistent(boolean persistent);

    /**
     * @throws IllegalArgumentException "exists" when the id is taken (in any letter case), or when
     *                                  the id or location is missing
     */
    @NotNull Hologram build();
}
