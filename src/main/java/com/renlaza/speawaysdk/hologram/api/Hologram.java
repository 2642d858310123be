/*
 * Declares the contract for one hologram. Settings kept for the whole hologram, such as pages,
 * transform, visibility, update interval, page-transition timing and spawn animation, are kept
 * apart from state that takes a Player: the current page and named state values, which can
 * therefore differ between viewers. Spawn, despawn and remove form its lifecycle, and showFor,
 * hideFor and refreshFor act on a single viewer only.
 */
package com.renlaza.speawaysdk.hologram.api;

import com.renlaza.speawaysdk.hologram.core.HologramTransform;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One hologram: pages of lines shown per player, with its placement, visibility and page
 * transition settings.
 */
public interface Hologram {

    @NotNull String getId();

    @NotNull HologramType getType();

    @NotNull Location getLocation();

    @NotNull List<HologramPage> getPages();

    @NotNull HologramPage getPage(int index);

    @NotNull HologramPage addPage();

    void insertPage(int index);

    void removePage(int index);

    void swapPages(int first, int second);

    int getCurrentPage(@NotNull Player player);

    void setPage(@NotNull Player player, int pageIndex);

    void nextPage(@NotNull Player player);

    void prevPage(@NotNull Player player);

    @NotNull HologramTransform getTransform();

    void setTransform(@NotNull HologramTransform transform);

    @NotNull HologramVisibility getVisibility();

    void setVisibility(@NotNull HologramVisibility visibility);

    @Nullable String getViewPermission();

    void setViewPermission(@Nullable String viewPermission);

    double getVisibilityDistance();

    void setVisibilityDistance(double distance);

    long getUpdateIntervalMillis();

    void setUpdateIntervalMillis(long updateIntervalMillis);

    /**
     * Names are read by PageTransitionType.parse, which ignores case, surrounding spaces and '-'
     * versus '_'; PageTransitionAnimator plays any name that parse rejects as NONE instead of
     * failing.
     */
    @NotNull String getPageTransitionAnim();

    void setPageTransitionAnim(@NotNull String animation);

    /**
     * PageTransitionAnimator.transition raises a duration below one tick to one, and a negative
     * gap or stagger to zero; with 3 old lines, stagger 2 and duration 10, the old lines are
     * removed after (3-1)*2+10 = 14 ticks.
     */
    int getPageTransitionDurationTicks();

    void setPageTransitionDurationTicks(int ticks);

    long getPageAutoCycleMs();

    void setPageAutoCycleMs(long ms);

    int getPageTransitionGapTicks();

    void setPageTransitionGapTicks(int ticks);

    int getPageTransitionStaggerTicks();

    void setPageTransitionStaggerTicks(int ticks);

    @NotNull String getSpawnAnim();

    void setSpawnAnim(@NotNull String spawnAnim);

    boolean isPersistent();

    void spawn();

    void despawn();

    void remove();

    boolean isSpawned();

    void showFor(@NotNull Player player);

    void hideFor(@NotNull Player player);

    void refresh();

    void refreshFor(@NotNull Player player);

    @Nullable String getState(@NotNull Player player, @NotNull String key);

    void setState(@NotNull Player player, @NotNull String key, @NotNull String value);

    void cycleState(@NotNull Player player, @NotNull String key, @NotNull String... values);

    void save();
}
