package com.renlaza.speawaysdk.hologram.core;

import com.renlaza.speawaysdk.hologram.config.HologramConfig;
import com.renlaza.speawaysdk.hologram.impl.HologramImpl;
import com.renlaza.speawaysdk.hologram.impl.HologramRegistryImpl;
import com.renlaza.speawaysdk.hologram.placeholder.PlaceholderResolver;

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
 * Re-renders the text lines of every view of a hologram each update interval (0 turns updates
 * off). Intervals are counted in 50 ms ticks and never below the configured minimum.
 */
public final class HologramUpdateScheduler {

    private final Plugin plugin;
    private final HologramRegistryImpl registry;
    private final HologramConfig config;
    private final PlaceholderResolver placeholders;
    /** Lower-cased hologram id to the tick of its last refresh. */
    private final Map<String, Long> lastRefresh = new ConcurrentHashMap<>();
    private BukkitTask task;
    private long tick;

    public HologramUpdateScheduler(@NotNull Plugin plugin, @NotNull HologramRegistryImpl registry,
                                   @NotNull HologramConfig config, @NotNull PlaceholderResolver placeholders) {
        this.plugin = plugin;
        this.registry = registry;
        this.config = config;
        this.placeholders = placeholders;
    }

    public void start() {
        if (task != null) {
            task.cancel();
        }
        task = Bukkit.getScheduler().runTaskTimer(plugin, this::tick, 1L, 1L);
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        lastRefresh.clear();
    }

    /**
     * Called after the hologram's views were all refreshed by hand: its interval starts over, so
     * the scheduler does not refresh them again right away.
     */
    public void refreshAllTracked(@NotNull HologramImpl hologram) {
        lastRefresh.put(hologram.getId().toLowerCase(Locale.ROOT), tick);
    }

    private void tick() {
        tick++;
        for (HologramImpl hologram : registry.getHologramImpls()) {
            long millis = hologram.getUpdateIntervalMillis();
            if (millis <= 0L) {
                continue;
            }
            long interval = Math.max(1L, (Math.max(millis, config.minUpdateIntervalMillis()) + 49L) / 50L);
            String key = hologram.getId().toLowerCase(Locale.ROOT);
            if (tick - lastRefresh.getOrDefault(key, 0L) < interval) {
                continue;
            }
            lastRefresh.put(key, tick);
            for (Map.Entry<UUID, PlayerHologramView> entry : hologram.getActiveViews().entrySet()) {
                Player player = Bukkit.getPlayer(entry.getKey());
                if (player != null && player.isOnline()) {
                    entry.getValue().refreshTextLines(player);
                }
            }
        }
    }
}
