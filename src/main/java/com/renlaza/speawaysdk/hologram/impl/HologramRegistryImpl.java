/*
 * Keeps every live hologram in a map and builds the per-registry helpers (entity tags, visibility,
 * update and page-cycle schedulers, distance and hover trackers), handing each of them this
 * registry so they share its state. startPlatform starts the four periodic services and shutdown
 * stops them in reverse order, then despawns and forgets everything. Holograms enter through
 * registerInternal, registerFromData or spawnAll; spawnAll only marks stored holograms for lazy
 * spawning, while registerFromData spawns at once. Id lookups ignore case, but map keys keep the
 * id's original case.
 */
package com.renlaza.speawaysdk.hologram.impl;

import com.renlaza.speawaysdk.hologram.api.Hologram;
import com.renlaza.speawaysdk.hologram.api.HologramBuilder;
import com.renlaza.speawaysdk.hologram.api.HologramRegistry;
import com.renlaza.speawaysdk.hologram.config.HologramConfig;
import com.renlaza.speawaysdk.hologram.core.HologramEntityCleanup;
import com.renlaza.speawaysdk.hologram.core.HologramEntityTags;
import com.renlaza.speawaysdk.hologram.core.HologramPageCycleScheduler;
import com.renlaza.speawaysdk.hologram.core.HologramUpdateScheduler;
import com.renlaza.speawaysdk.hologram.core.PlayerHologramView;
import com.renlaza.speawaysdk.hologram.hover.HoverEffectTracker;
import com.renlaza.speawaysdk.hologram.integration.WorldGuardRegionGuard;
import com.renlaza.speawaysdk.hologram.placeholder.PlaceholderResolver;
import com.renlaza.speawaysdk.hologram.store.HologramData;
import com.renlaza.speawaysdk.hologram.store.HologramStore;
import com.renlaza.speawaysdk.hologram.visibility.ViewDistanceTracker;
import com.renlaza.speawaysdk.hologram.visibility.VisibilityController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/**
 * Central registry + runtime owner for all hologram state.
 */
public final class HologramRegistryImpl implements HologramRegistry {

    private final Plugin plugin;
    private final HologramStore store;
    private final PlaceholderResolver placeholders;
    private final WorldGuardRegionGuard regionGuard;
    private final HologramConfig config;
    private final HologramEntityTags entityTags;
    private final VisibilityController visibilityController;
    private final HologramUpdateScheduler updateScheduler;
    private final HologramPageCycleScheduler pageCycleScheduler;
    private final ViewDistanceTracker distanceTracker;
    private final HoverEffectTracker hoverEffectTracker;
    /**
     * Keyed by the id exactly as given, not lowercased, so case-insensitive lookups must scan the
     * values; ConcurrentHashMap iteration does not throw ConcurrentModificationException when
     * entries change meanwhile.
     */
    private final Map<String, HologramImpl> holograms = new ConcurrentHashMap<>();

    public HologramRegistryImpl(@NotNull Plugin plugin, @NotNull HologramStore store, @NotNull PlaceholderResolver placeholders,
                                @NotNull WorldGuardRegionGuard regionGuard, @NotNull HologramConfig config) {
        this.plugin = plugin;
        this.store = store;
        this.placeholders = placeholders;
        this.regionGuard = regionGuard;
        this.config = config;
        this.entityTags = new HologramEntityTags(plugin);
        // Each helper receives this registry while it is still being constructed; entityTags is
        // assigned first because visibilityController takes it.
        this.visibilityController = new VisibilityController(plugin, this, config, entityTags, placeholders, regionGuard);
        this.updateScheduler = new HologramUpdateScheduler(plugin, this, config, placeholders);
        this.pageCycleScheduler = new HologramPageCycleScheduler(plugin, this);
        this.distanceTracker = new ViewDistanceTracker(this);
        this.hoverEffectTracker = new HoverEffectTracker(this);
    }

    public void startPlatform() {
        updateScheduler.start();
        pageCycleScheduler.start();
        distanceTracker.start(plugin);
        hoverEffectTracker.start(plugin);
    }

    /**
     * Services are stopped before despawnAll and the clear, in the reverse of startPlatform's
     * order.
     */
    public void shutdown() {
        hoverEffectTracker.stop();
        distanceTracker.stop();
        pageCycleScheduler.stop();
        updateScheduler.stop();
        despawnAll();
        holograms.clear();
    }

    public @NotNull Plugin plugin() { return plugin; }

    public @NotNull HologramEntityTags entityTags() { return entityTags; }

    public @NotNull HologramStore store() { return store; }

    /**
     * Blank ids are never reported as taken. Otherwise the check is case-insensitive across memory
     * and store: with "Lobby" registered, "lobby" is taken. The exact store.exists check runs
     * before the full loadAll scan, which reads every stored entry.
     */
    public boolean isIdTaken(@NotNull String id) {
        if (id.isBlank()) return false;
        String key = id.toLowerCase(Locale.ROOT);
        for (HologramImpl h : holograms.values()) {
            if (h.getId().toLowerCase(Locale.ROOT).equals(key)) return true;
        }
        if (store.exists(id)) return true;
        for (HologramData d : store.loadAll()) {
            if (d.id().toLowerCase(Locale.ROOT).equals(key)) return true;
        }
        return false;
    }

    public @NotNull PlaceholderResolver placeholders() { return placeholders; }

    public @NotNull WorldGuardRegionGuard regionGuard() { return regionGuard; }

    public @NotNull HologramConfig config() { return config; }

    public @NotNull VisibilityController visibilityController() { return visibilityController; }

    public @NotNull HologramUpdateScheduler updateScheduler() { return updateScheduler; }

    public @NotNull ViewDistanceTracker distanceTracker() { return distanceTracker; }

    public @NotNull HoverEffectTracker hoverEffectTracker() { return hoverEffectTracker; }

    /**
     * Linear scan, since keys are not lowercased; returns the first case-insensitive match in
     * iteration order.
     */
    public @NotNull Optional<HologramImpl> resolveHologramImpl(@NotNull String id) {
        if (id.isBlank()) return Optional.empty();
        String key = id.toLowerCase(Locale.ROOT);
        for (HologramImpl h : holograms.values()) {
            if (h.getId().toLowerCase(Locale.ROOT).equals(key)) return Optional.of(h);
        }
        return Optional.empty();
    }

    /**
     * Live read-only view: later additions and removals show through it, unlike the snapshot from
     * getAll.
     */
    public @NotNull Collection<HologramImpl> getHologramImpls() {
        return Collections.unmodifiableCollection(holograms.values());
    }

    public @NotNull Optional<HologramImpl> getHologramImpl(@NotNull String id) {
        return resolveHologramImpl(id);
    }

    /**
     * Registers without spawning. Because isIdTaken also consults the store, an id that already
     * has stored data is rejected as well.
     */
    void registerInternal(@NotNull HologramImpl hologram) {
        if (isIdTaken(hologram.getId())) {
            throw new IllegalArgumentException("exists");
        }
        holograms.put(hologram.getId(), hologram);
    }

    /**
     * Unlike spawnAll, this spawns the new hologram immediately after putting it in the map.
     */
    public @NotNull Hologram registerFromData(@NotNull HologramData data) {
        if (isIdTaken(data.id())) {
            throw new IllegalArgumentException("exists");
        }
        HologramImpl hologram = HologramImpl.fromData(this, store, placeholders, config, data);
        holograms.put(data.id(), hologram);
        hologram.spawn();
        return hologram;
    }

    /**
     * Map removal uses the resolved hologram's own id, so "LOBBY" removes the entry keyed "Lobby";
     * an unknown id leaves the map unchanged.
     */
    void unregisterInternal(@NotNull String id) {
        pageCycleScheduler.clearHologram(id);
        resolveHologramImpl(id).ifPresent(h -> holograms.remove(h.getId()));
    }

    public @NotNull HologramPageCycleScheduler pageCycleScheduler() { return pageCycleScheduler; }

    /**
     * Counts holograms holding a non-null view for the player's UUID.
     */
    public int countActiveViews(@NotNull Player player) {
        int count = 0;
        for (HologramImpl hologram : holograms.values()) {
            if (hologram.getView(player.getUniqueId()) != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns null when the player has no active view in their current world. Starting at -1 lets
     * even a distance of 0 win; with views at 5 and 20 blocks, the 20-block hologram is returned.
     */
    public HologramImpl findFarthestActiveView(@NotNull Player player) {
        HologramImpl farthest = null;
        double farthestDistance = -1.0;
        Location playerLocation = player.getLocation();
        for (HologramImpl hologram : holograms.values()) {
            if (hologram.getView(player.getUniqueId()) == null) {
                continue;
            }
            Location location = hologram.getLocation();
            // Other worlds are skipped because Location.distance throws when the two worlds
            // differ.
            if (location.getWorld() == null || !location.getWorld().equals(player.getWorld())) {
                continue;
            }
            double distance = location.distance(playerLocation);
            if (distance > farthestDistance) {
                farthestDistance = distance;
                farthest = hologram;
            }
        }
        return farthest;
    }

    @Override
    public @NotNull HologramBuilder builder() {
        return new HologramBuilderImpl(this, config);
    }

    @Override
    public @NotNull Optional<Hologram> get(@NotNull String id) {
        return resolveHologramImpl(id).map(impl -> (Hologram) impl);
    }

    @Override
    public @NotNull Collection<Hologram> getAll() {
        // Copied into a new list, so the result is a snapshot that later registry changes do not
        // affect.
        List<Hologram> list = new ArrayList<>(holograms.values());
        return Collections.unmodifiableCollection(list);
    }

    @Override
    public @NotNull Collection<Hologram> getNearby(@NotNull Location location, double radius) {
        if (location.getWorld() == null) return List.of();
        List<Hologram> result = new ArrayList<>();
        for (HologramImpl hologram : holograms.values()) {
            Location holoLocation = hologram.getLocation();
            if (holoLocation.getWorld() == null || !holoLocation.getWorld().equals(location.getWorld())) {
                continue;
            }
            if (holoLocation.distance(location) <= radius) {
                result.add(hologram);
            }
        }
        return result;
    }

    @Override
    public void remove(@NotNull String id) {
        // An id with no case-insensitive match does nothing.
        resolveHologramImpl(id).ifPresent(HologramImpl::remove);
    }

    @Override
    public void removeAll() {
        // Iterates a fixed copy of the ids, so the set walked does not depend on map changes made
        // by remove.
        for (String id : List.copyOf(holograms.keySet())) {
            remove(id);
        }
    }

    @Override public void spawnAll() {
        // Live views are despawned first, so the purge below cannot pull entities from under them.
        despawnAll();
        // Sweeps tagged display entities left in worlds after despawnAll has taken down every live
        // one.
        HologramEntityCleanup.purgeOrphanTaggedDisplays(plugin, entityTags);
        for (HologramData data : store.loadAll()) {
            // Clears legacy slider bar entities within 12 blocks of each stored hologram's
            // location, including holograms already registered.
            HologramEntityCleanup.purgeLegacySliderBarsNear(data.transform().toLocation(), 12.0, null);
            // An id already present, in any case, keeps its existing instance instead of being
            // rebuilt from stored data.
            if (resolveHologramImpl(data.id()).isPresent()) continue;
            HologramImpl hologram = HologramImpl.fromData(this, store, placeholders, config, data);
            holograms.put(data.id(), hologram);
            hologram.markRegisteredForLazySpawn();
        }
        // Holograms loaded before (API-made ones too) become spawnable again after despawnAll.
        for (HologramImpl hologram : holograms.values()) {
            // Covers every entry, including ones added just above, which are marked a second time.
            hologram.markRegisteredForLazySpawn();
        }
    }

    /**
     * Only holograms with animation placeholders are refreshed, and only for viewers who resolve
     * to an online player; other views are left as they are.
     */
    public void refreshGlobalAnimationViews() {
        for (HologramImpl hologram : holograms.values()) {
            if (!hologram.hasAnimationPlaceholders()) {
                continue;
            }
            for (Map.Entry<UUID, PlayerHologramView> entry : hologram.getActiveViews().entrySet()) {
                Player player = Bukkit.getPlayer(entry.getKey());
                if (player != null && player.isOnline()) {
                    entry.getValue().refreshTextLines(player);
                }
            }
        }
    }

    public void reloadFromStore() {
        // After the clear, spawnAll rebuilds entries only from store data, so holograms held only
        // in memory are not restored.
        despawnAll();
        holograms.clear();
        spawnAll();
        // Each online player is rescanned so their views are re-evaluated against the reloaded
        // set.
        for (Player player : Bukkit.getOnlinePlayers()) {
            distanceTracker.rescanPlayer(player);
        }
    }

    /**
     * Removes entities only; every hologram stays registered and can be spawned again.
     */
    @Override public void despawnAll() {
        for (HologramImpl hologram : holograms.values()) {
            hologram.despawn();
        }
    }
}
