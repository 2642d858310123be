/*
 * Collects hologram settings through chained calls that each return this builder. build turns them
 * into a HologramImpl, registers it, saves it when persistent, spawns it and recalculates the
 * distance and hover trackers. An id and a location or transform must be set before build, and
 * build rejects an id the registry already reports as taken.
 */
package com.renlaza.speawaysdk.hologram.impl;

import com.renlaza.speawaysdk.hologram.api.Hologram;
import com.renlaza.speawaysdk.hologram.api.HologramBillboard;
import com.renlaza.speawaysdk.hologram.api.HologramBuilder;
import com.renlaza.speawaysdk.hologram.api.HologramType;
import com.renlaza.speawaysdk.hologram.api.HologramVisibility;
import com.renlaza.speawaysdk.hologram.animation.PageTransitionType;
import com.renlaza.speawaysdk.hologram.config.HologramConfig;
import com.renlaza.speawaysdk.hologram.core.HologramTransform;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.jetbrains.annotations.NotNull;

/**
 * Builder behind HologramRegistry.builder(). Defaults: TEXT, visible to ALL at the configured
 * distance, no periodic update, SLIDE page transition, no spawn animation, persistent.
 */
public final class HologramBuilderImpl implements HologramBuilder {

    private final HologramRegistryImpl registry;
    private final HologramConfig config;
    private String id;
    private HologramTransform transform;
    private final List<String> lines = new ArrayList<>();
    private HologramType type = HologramType.TEXT;
    private HologramVisibility visibility = HologramVisibility.ALL;
    /**
     * Read from the config once, at construction.
     */
    private double visibilityDistance;
    /**
     * 0 by default, which HologramUpdateScheduler treats as no periodic refresh.
     */
    private long updateIntervalMillis;
    private String pageTransitionAnim = "SLIDE";
    private String spawnAnim = "NONE";
    private boolean persistent = true;

    public HologramBuilderImpl(@NotNull HologramRegistryImpl registry, @NotNull HologramConfig config) {
        this.registry = registry;
        this.config = config;
        this.visibilityDistance = config.defaultVisibilityDistance();
    }

    @Override
    public @NotNull HologramBuilder id(@NotNull String id) {
        // Surrounding spaces are stripped, so "  shop " becomes "shop". An id of only spaces
        // becomes empty, and build rejects it.
        this.id = id.strip();
        return this;
    }

    @Override
    public @NotNull HologramBuilder location(@NotNull Location location) {
        // A world is required because the transform stores only the world's name.
        if (location.getWorld() == null) {
            throw new IllegalArgumentException("Location has no world");
        }
        // Scale 1 and the CENTER billboard; yaw and pitch come from the location and are
        // normalised in build.
        this.transform = new HologramTransform(location.getX(), location.getY(), location.getZ(),
                location.getWorld().getName(), location.getYaw(), location.getPitch(), 1f, HologramBillboard.CENTER);
        return this;
    }

    @Override
    public @NotNull HologramBuilder transform(@NotNull HologramTransform transform) {
        this.transform = transform;
        return this;
    }

    @Override
    public @NotNull HologramBuilder line(@NotNull String content) {
        lines.add(content);
        return this;
    }

    @Override
    public @NotNull HologramBuilder type(@NotNull HologramType type) {
        this.type = type;
        return this;
    }

    @Override
    public @NotNull HologramBuilder visibility(@NotNull HologramVisibility visibility) {
        this.visibility = visibility;
        return this;
    }

    @Override
    public @NotNull HologramBuilder visibilityDistance(double distance) {
        // Distances below 1 block are raised to 1.
        this.visibilityDistance = Math.max(1.0, distance);
        return this;
    }

    @Override
    public @NotNull HologramBuilder updateInterval(long millis) {
        // Negative intervals become 0, which turns periodic updates off.
        this.updateIntervalMillis = Math.max(0L, millis);
        return this;
    }

    @Override
    public @NotNull HologramBuilder pageTransitionAnim(@NotNull String animation) {
        // The name is normalised by PageTransitionType, while spawnAnim keeps its text as given.
        this.pageTransitionAnim = PageTransitionType.canonicalName(animation);
        return this;
    }

    @Override
    public @NotNull HologramBuilder spawnAnim(@NotNull String animation) {
        this.spawnAnim = animation;
        return this;
    }

    @Override
    public @NotNull HologramBuilder persistent(boolean persistent) {
        this.persistent = persistent;
        return this;
    }

    @Override
    public @NotNull Hologram build() {
        // Checked only here, not in the setters, so the settings can be given in any order.
        if (id == null || id.isEmpty() || transform == null) {
            throw new IllegalArgumentException("Hologram needs an id and a location");
        }
        if (registry.isIdTaken(id)) {
            throw new IllegalArgumentException("exists");
        }
        // normalizeFacing wraps yaw and clamps pitch: yaw 270 becomes -90, and pitch 120 becomes
        // 90.
        HologramImpl hologram = new HologramImpl(registry, registry.store(), registry.placeholders(), config,
                id, type, transform.normalizeFacing(), visibility, visibilityDistance, updateIntervalMillis,
                pageTransitionAnim, spawnAnim, persistent);
        // Lines are added in builder order before the hologram is registered, saved and spawned.
        for (String line : lines) {
            hologram.addInitialLine(line);
        }
        registry.registerInternal(hologram);
        // build writes nothing for a hologram that is not persistent.
        if (persistent) {
            hologram.save();
        }
        // spawn() creates views for every permitted online player; the distance scan then keeps
        // only those in range.
        hologram.spawn();
        // Both trackers are recalculated after every build, once the new hologram is registered
        // and spawned.
        registry.distanceTracker().recalculateInterval();
        registry.hoverEffectTracker().recalculate();
        return hologram;
    }
}
