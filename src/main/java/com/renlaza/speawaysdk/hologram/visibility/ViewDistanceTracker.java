/*
 * Runs one repeating scheduler task that, for each online player, spawns or despawns every
 * registered hologram's view according to distance and the visibility controller's checks. start
 * stores the plugin and schedules the task, recalculateInterval reschedules it while the plugin is
 * enabled, and stop cancels it. The period comes from the smallest positive hologram visibility
 * distance (or the configured default when none is positive), halved and clamped to 5–40 ticks.
 * rescanPlayer runs the same per-player pass at once, outside the timer.
 */
package com.renlaza.speawaysdk.hologram.visibility;

import com.renlaza.speawaysdk.hologram.impl.HologramImpl;
import com.renlaza.speawaysdk.hologram.impl.HologramRegistryImpl;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;

/**
 * Centralized job that periodically adjusts which holograms each player should see based on distance.
 */
public final class ViewDistanceTracker {

    /**
     * Bounds, in server ticks, that the computed scan period is clamped into.
     */
    private static final int MIN_CHECK_INTERVAL_TICKS = 5;
    private static final int MAX_CHECK_INTERVAL_TICKS = 40;

    private final HologramRegistryImpl registry;
    private Plugin plugin;
    private BukkitTask task;
    /**
     * -1 means no task is scheduled; stop resets it and each restart overwrites it.
     */
    private int currentIntervalTicks = -1;

    public ViewDistanceTracker(@NotNull HologramRegistryImpl registry) {
        this.registry = registry;
    }

    public void start(@NotNull Plugin plugin) {
        this.plugin = plugin;
        restartWithComputedInterval();
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        currentIntervalTicks = -1;
    }

    public void recalculateInterval() {
        // Skips rescheduling before start has set a plugin or once the plugin is disabled.
        if (plugin == null || !plugin.isEnabled()) {
            return;
        }
        restartWithComputedInterval();
    }

    public void rescanPlayer(@NotNull Player player) {
        scanPlayer(player);
    }

    private void restartWithComputedInterval() {
        // Cancelling first keeps a single timer alive; without it every restart would add another
        // repeating scan.
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (plugin == null) {
            return;
        }
        currentIntervalTicks = computeCheckIntervalTicks();
        // Delay and period are equal, so the first scan runs one interval after scheduling, not
        // immediately.
        task = Bukkit.getScheduler().runTaskTimer(plugin, this::scan, currentIntervalTicks, currentIntervalTicks);
    }

    private int computeCheckIntervalTicks() {
        double minDistance = Double.POSITIVE_INFINITY;
        boolean found = false;
        for (HologramImpl hologram : registry.getHologramImpls()) {
            double distance = hologram.getVisibilityDistance();
            // The negated comparison also skips NaN, zero and negative distances.
            if (!(distance > 0)) {
                continue;
            }
            found = true;
            minDistance = Math.min(minDistance, distance);
        }
        double global = registry.config().defaultVisibilityDistance();
        if (!found) {
            minDistance = global;
        }
        // Interval is half the smallest positive visibility distance, clamped to the allowed range.
        int ticks = (int) Math.ceil(minDistance / 2.0);
        // Examples: smallest distance 13 gives ceil(6.5) = 7 ticks; 4 gives 2, raised to 5; 100
        // gives 50, lowered to 40.
        return Math.max(MIN_CHECK_INTERVAL_TICKS, Math.min(MAX_CHECK_INTERVAL_TICKS, ticks));
    }

    private void scan() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            scanPlayer(player);
        }
    }

    private void scanPlayer(@NotNull Player player) {
        VisibilityController controller = registry.visibilityController();
        // Region visibility is refreshed before the per-hologram checks below run for this player.
        controller.refreshRegionVisibility(player);

        for (HologramImpl hologram : registry.getHologramImpls()) {
            boolean withinDistance = controller.isWithinDistance(player, hologram);
            boolean spawned = hologram.getView(player.getUniqueId()) != null;

            // A view is spawned only when in range, allowed and not yet present; otherwise any
            // existing view is removed, so repeated scans change nothing once the state matches.
            if (withinDistance && controller.canSpawnView(player, hologram)) {
                if (!spawned) {
                    controller.spawnView(player, hologram);
                }
            } else if (spawned) {
                controller.despawnView(player, hologram, true);
            }
        }
    }
}
