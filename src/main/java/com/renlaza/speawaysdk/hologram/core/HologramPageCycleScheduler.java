/*
 * Counts its own ticks on a repeating one-tick task and keeps, for each hologram and viewer, the
 * tick at which that viewer's next page is due. recordPageDisplayed schedules a viewer. Each tick
 * removes the due entries and calls nextPage for those viewers who still qualify. An entry fires
 * once; only a later recordPageDisplayed schedules another.
 */
package com.renlaza.speawaysdk.hologram.core;

import com.renlaza.speawaysdk.hologram.impl.HologramImpl;
import com.renlaza.speawaysdk.hologram.impl.HologramRegistryImpl;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;

/**
 * Page auto-cycle without a progress bar: each displayed page is due for nextPage once the
 * hologram's auto-cycle time (in 50 ms ticks) has passed for that viewer.
 */
public final class HologramPageCycleScheduler {

    private final Plugin plugin;
    private final HologramRegistryImpl registry;
    /** Lower-cased hologram id to viewer to the tick at which the next page is due. */
    private final Map<String, Map<UUID, Long>> dueTicks = new ConcurrentHashMap<>();
    private BukkitTask task;
    private long tick;

    public HologramPageCycleScheduler(@NotNull Plugin plugin, @NotNull HologramRegistryImpl registry) {
        this.plugin = plugin;
        this.registry = registry;
    }

    public void start() {
        if (task != null) {
            task.cancel();
        }
        // Runs every tick, starting on the next one. Calling start twice cancels the first timer,
        // so ticks are not counted twice.
        task = Bukkit.getScheduler().runTaskTimer(plugin, this::tick, 1L, 1L);
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        // Pending entries are dropped, but tick is not reset, so due ticks recorded later still
        // compare against the same counter.
        dueTicks.clear();
    }

    public void clearHologram(@NotNull String id) {
        // Keys are lower-cased here and in recordPageDisplayed, so ids that differ only in case
        // share one entry.
        dueTicks.remove(id.toLowerCase(Locale.ROOT));
    }

    public void recordPageDisplayed(@NotNull String id, @NotNull UUID viewer) {
        registry.resolveHologramImpl(id).ifPresent(hologram -> {
            // Rounds up to whole ticks, with a minimum of 1: 3000 ms gives (3000+49)/50 = 60, 1 ms
            // gives 1, and 0 or a negative time gives 1.
            long ticks = Math.max(1L, (hologram.getPageAutoCycleMs() + 49L) / 50L);
            // A second record for the same viewer replaces the earlier due tick instead of adding
            // one.
            dueTicks.computeIfAbsent(id.toLowerCase(Locale.ROOT), key -> new ConcurrentHashMap<>())
                    .put(viewer, tick + ticks);
        });
    }

    private void tick() {
        tick++;
        for (Map.Entry<String, Map<UUID, Long>> holoEntry : dueTicks.entrySet()) {
            Iterator<Map.Entry<UUID, Long>> it = holoEntry.getValue().entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<UUID, Long> entry = it.next();
                // Fires on the tick that equals the due value: recorded at tick 100 with 60 ticks,
                // it fires at tick 160.
                if (entry.getValue() > tick) {
                    continue;
                }
                // Removed before advance, so each entry is handled once even when advance returns
                // early.
                it.remove();
                advance(holoEntry.getKey(), entry.getKey());
            }
        }
    }

    private void advance(@NotNull String id, @NotNull UUID viewer) {
        HologramImpl hologram = registry.resolveHologramImpl(id).orElse(null);
        Player player = Bukkit.getPlayer(viewer);
        // Due entries of removed holograms, departed viewers or switched-off cycling are dropped.
        if (hologram == null || player == null || hologram.getPageAutoCycleMs() <= 0L
                || hologram.getPages().size() < 2) {
            return;
        }
        PlayerHologramView view = hologram.getView(viewer);
        // With no view, or while a transition runs, the entry is already gone and nothing
        // schedules a retry here.
        if (view == null || view.isTransitionActive()) {
            return;
        }
        hologram.nextPage(player);
    }
}
