package com.renlaza.speawaysdk.hologram.hover;

import com.renlaza.speawaysdk.hologram.api.HologramLine;
import com.renlaza.speawaysdk.hologram.api.HologramPage;
import com.renlaza.speawaysdk.hologram.core.PlayerHologramView;
import com.renlaza.speawaysdk.hologram.impl.HologramImpl;
import com.renlaza.speawaysdk.hologram.impl.HologramRegistryImpl;
import com.renlaza.speawaysdk.hologram.store.ZoneData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;

/**
 * Orchestrates per-player hover effects (scale and glow) based on look direction.
 *
 * <p>Runs a dedicated repeating task only while at least one loaded hologram has
 * hover scale or glow enabled. The task is stopped automatically when no hover
 * effects remain.
 */
public final class HoverEffectTracker {

    /**
     * Scan period in server ticks, used as both the initial delay and the repeat interval. At the
     * normal 20 ticks per second this is about 10 scans per second.
     */
    private static final int CHECK_INTERVAL_TICKS = 2;

    private final HologramRegistryImpl registry;
    /**
     * Holds at most one target per player, and only while that player's view has effects applied.
     * Every removal must be preceded by clearHoverEffects or the scale and glow stay on.
     */
    private final Map<UUID, HoverTarget> hoveredByPlayer = new ConcurrentHashMap<>();

    private Plugin plugin;
    private BukkitTask task;

    public HoverEffectTracker(@NotNull HologramRegistryImpl registry) {
        this.registry = registry;
    }

    /** Binds the tracker to a plugin instance and starts it when needed. */
    public void start(@NotNull Plugin plugin) {
        this.plugin = plugin;
        recalculate();
    }

    /** Stop the tracker and reset all hover effects. */
    public void stop() {
        if (this.task != null) {
            this.task.cancel();
            this.task = null;
        }
        resetAllHovered();
    }

    /**
     * Recalculates whether the hover task should run or be stopped.
     *
     * <p>Starts the repeating task if any loaded hologram has hover scale or
     * glow enabled. Stops and resets all hover effects if none are active.
     */
    public void recalculate() {
        // Does nothing until start has bound a plugin, and nothing after the plugin is disabled,
        // since the scheduler rejects tasks for a disabled plugin.
        if (this.plugin == null || !this.plugin.isEnabled()) return;

        // Cancelling first means repeated calls never leave two timers running.
        if (this.task != null) {
            this.task.cancel();
            this.task = null;
        }

        if (!hasAnyHoverEnabled()) {
            resetAllHovered();
            return;
        }

        this.task = Bukkit.getScheduler().runTaskTimer(this.plugin, this::scan, CHECK_INTERVAL_TICKS, CHECK_INTERVAL_TICKS);
    }

    /** Clears hover state for a specific player. */
    public void clearPlayer(@NotNull UUID ownerUuid) {
        HoverTarget previous = this.hoveredByPlayer.remove(ownerUuid);
        if (previous != null) {
            clearHoverEffects(ownerUuid, previous.hologramId());
        }
    }

    /** Clears hover state of every player hovering the given hologram. */
    public void clearHoverForHologram(@NotNull String hologramId) {
        // Iterates a copy because entries are removed inside the loop. Ids match
        // case-insensitively.
        for (Map.Entry<UUID, HoverTarget> entry : new HashMap<>(this.hoveredByPlayer).entrySet()) {
            if (entry.getValue().hologramId().equalsIgnoreCase(hologramId)) {
                clearHoverEffects(entry.getKey(), hologramId);
                this.hoveredByPlayer.remove(entry.getKey());
            }
        }
    }

    /** Re-applies hover effects for every player hovering the given hologram. */
    public void refreshHoverForHologram(@NotNull String hologramId) {
        for (Map.Entry<UUID, HoverTarget> entry : new HashMap<>(this.hoveredByPlayer).entrySet()) {
            if (!entry.getValue().hologramId().equalsIgnoreCase(hologramId)) continue;

            HologramImpl hologram = this.registry.resolveHologramImpl(hologramId).orElse(null);
            if (hologram == null) {
                clearHoverEffects(entry.getKey(), hologramId);
                this.hoveredByPlayer.remove(entry.getKey());
                continue;
            }

            applyHoverEffects(entry.getKey(), hologram, entry.getValue());
            // In this case applyHoverEffects has already reset scale to 1 and cleared glow, so the
            // entry can be dropped without another clear.
            if (!hologram.isHoverScaleEnabled() && !hologram.isHoverGlowEnabled()) {
                this.hoveredByPlayer.remove(entry.getKey());
            }
        }
    }

    private void resetAllHovered() {
        for (Map.Entry<UUID, HoverTarget> entry : new HashMap<>(this.hoveredByPlayer).entrySet()) {
            clearHoverEffects(entry.getKey(), entry.getValue().hologramId());
        }
        // Cleared only after every view has been reset, so no player keeps stale effects.
        this.hoveredByPlayer.clear();
    }

    private boolean hasAnyHoverEnabled() {
        return this.registry.getHologramImpls().stream()
                .anyMatch(impl -> impl.isHoverScaleEnabled() || impl.isHoverGlowEnabled());
    }

    private void scan() {
        // When the last hover-enabled hologram goes away, recalculate cancels this very task and
        // resets everyone.
        if (!hasAnyHoverEnabled()) {
            recalculate();
            return;
        }

        for (Player player : Bukkit.getOnlinePlayers()) {
            scanPlayer(player);
        }
    }

    private void scanPlayer(@NotNull Player player) {
        UUID uuid = player.getUniqueId();
        HoverTarget target = HoverLookDetection.findHoveredTarget(player, this.registry);
        HoverTarget previous = this.hoveredByPlayer.get(uuid);

        // Effects are pushed only when the target changes. Both null also returns here.
        if (Objects.equals(target, previous)) return;

        // The old target is always cleared before the new one is applied, so moving between lines
        // of one hologram resets and then reapplies.
        if (previous != null) {
            clearHoverEffects(uuid, previous.hologramId());
            this.hoveredByPlayer.remove(uuid);
        }

        if (target != null) {
            HologramImpl hologram = this.registry.resolveHologramImpl(target.hologramId()).orElse(null);
            // If the hologram no longer resolves, the player is not recorded, because nothing was
            // applied that would need undoing.
            if (hologram != null) {
                applyHoverEffects(uuid, hologram, target);
                this.hoveredByPlayer.put(uuid, target);
            }
        }
    }

    private void clearHoverEffects(@NotNull UUID ownerUuid, @NotNull String hologramId) {
        this.registry.resolveHologramImpl(hologramId).ifPresent(hologram -> {
            PlayerHologramView view = hologram.getView(ownerUuid);
            if (view != null) {
                view.applyHoverScale(1f);
                view.clearHoverGlow();
            }
        });
    }

    private void applyHoverEffects(@NotNull UUID ownerUuid, @NotNull HologramImpl hologram, @NotNull HoverTarget target) {
        PlayerHologramView view = hologram.getView(ownerUuid);
        if (view == null) return;

        // Scale 1 is the neutral value, so a glow-only hologram still undoes any earlier scale.
        view.applyHoverScale(hologram.isHoverScaleEnabled() ? hologram.getHoverScaleFactor() : 1f);

        if (hologram.isHoverGlowEnabled()) {
            Set<Integer> glowingLines = resolveGlowingLines(hologram, view, target);
            view.applyHoverGlow(glowingLines, HoverGlowColorParser.parse(hologram.getHoverGlowColor()));
        } else {
            view.clearHoverGlow();
        }
    }

    private static @NotNull Set<Integer> resolveGlowingLines(
            @NotNull HologramImpl hologram,
            @NotNull PlayerHologramView view,
            @NotNull HoverTarget target
    ) {
        // -1 glows every line of the current page, and -2 glows the hovered zone or line. Any
        // other value is a fixed index that glows only when that line is hit or no specific line
        // is known (-1).
        int configuredLine = hologram.getHoverGlowTargetLine();
        if (configuredLine == -1) {
            Set<Integer> all = new HashSet<>();
            int index = 0;
            // Produces indices 0..n-1, for example 3 lines give {0, 1, 2}.
            for (HologramLine ignored : hologram.getPage(view.currentPageIndex()).getLines()) {
                all.add(index++);
            }
            return all;
        }
        if (configuredLine == -2) {
            // Glow all lines belonging to the hovered zone (or the hovered line when free-standing)
            HologramPage page = hologram.getPage(view.currentPageIndex());
            return hoveredLines(page.getZones(), page.getLines().size(), target);
        }
        if (target.lineIndex() == -1 || target.lineIndex() == configuredLine) {
            return Set.of(configuredLine);
        }
        return Set.of();
    }

    /**
     * Resolves the set of line indices to glow given the active zones and hover target.
     * When the hovered line belongs to a zone, returns all line indices from that zone
     * (clamped to {@code pageLineCount}). Free-standing lines return only their own index.
     * Returns an empty set when nothing is hovered.
     */
    static @NotNull Set<Integer> hoveredLines(
            @NotNull List<ZoneData> zones,
            int pageLineCount,
            @NotNull HoverTarget target
    ) {
        String zoneId = target.zoneId();
        if (zoneId == null) {
            // Free-standing hovered line or no line hovered
            return target.lineIndex() >= 0 && target.lineIndex() < pageLineCount
                    ? Set.of(target.lineIndex())
                    : Set.of();
        }

        // Hovered line belongs to a zone: return all lines in the zone range
        for (ZoneData zone : zones) {
            // The first zone whose id matches case-insensitively wins.
            if (!zone.id().equalsIgnoreCase(zoneId)) continue;

            Set<Integer> indices = new HashSet<>();
            // lineFrom/lineTo are 1-based; index = value - 1
            for (int i = zone.lineFrom() - 1; i <= zone.lineTo() - 1; i++) {
                if (i >= 0 && i < pageLineCount) indices.add(i);
            }
            return indices;
        }

        // A zone id not present on this page glows nothing.
        return Set.of();
    }

}
