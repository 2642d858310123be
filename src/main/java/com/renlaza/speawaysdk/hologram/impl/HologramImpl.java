/*
 * Holds one hologram's settings, its ordered pages and a map of per-player views keyed by player
 * UUID, and delegates spawning, hiding, hover effects and distance checks to services reached
 * through the registry. Page edits (insert, remove, swap) shift each active view's current index
 * so viewers stay on the same page content, and the new index is mirrored into the player's
 * visibility-controller state through syncPageState. Per-player state values fall back to the
 * hologram's default state, and placeholderContext exposes them to placeholder resolution.
 * fromData rebuilds an instance from a stored HologramData, and toData and save write it back, for
 * persistent holograms only.
 */
package com.renlaza.speawaysdk.hologram.impl;

import com.renlaza.speawaysdk.hologram.animation.AnimationManager;
import com.renlaza.speawaysdk.hologram.animation.PageTransitionType;
import com.renlaza.speawaysdk.hologram.api.Hologram;
import com.renlaza.speawaysdk.hologram.api.HologramLine;
import com.renlaza.speawaysdk.hologram.api.HologramPage;
import com.renlaza.speawaysdk.hologram.api.HologramType;
import com.renlaza.speawaysdk.hologram.api.HologramVisibility;
import com.renlaza.speawaysdk.hologram.config.HologramConfig;
import com.renlaza.speawaysdk.hologram.content.HologramPageImpl;
import com.renlaza.speawaysdk.hologram.core.HologramEntityTags;
import com.renlaza.speawaysdk.hologram.core.HologramTransform;
import com.renlaza.speawaysdk.hologram.core.PlayerHologramView;
import com.renlaza.speawaysdk.hologram.placeholder.HologramPlaceholderContext;
import com.renlaza.speawaysdk.hologram.placeholder.PlaceholderResolver;
import com.renlaza.speawaysdk.hologram.store.HologramData;
import com.renlaza.speawaysdk.hologram.store.HologramStore;
import com.renlaza.speawaysdk.hologram.store.PageData;
import com.renlaza.speawaysdk.hologram.visibility.VisibilityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HologramImpl implements Hologram {

    private final HologramRegistryImpl registry;
    private final HologramStore store;
    private final PlaceholderResolver placeholders;
    private final HologramConfig config;
    private final String id;
    private HologramType type;
    private HologramTransform transform;
    /**
     * Never empty: the constructor adds page 0, fromData adds one if the stored list is empty, and
     * removePage refuses to drop the last page; reindexPages keeps each page's index equal to its
     * list position.
     */
    private final List<HologramPageImpl> pages = new ArrayList<>();
    private HologramVisibility visibility;
    private String viewPermission;
    private double visibilityDistance;
    private long updateIntervalMillis;
    private String pageTransitionAnim;
    private int pageTransitionDurationTicks;
    private long pageAutoCycleMs;
    private boolean pageCycleProgressBar;
    /**
     * Default only; fromData overwrites it with the stored value, and no setter exists for it.
     */
    private int pageCycleProgressBarLineIndex = 3;
    private int pageTransitionGapTicks;
    private int pageTransitionStaggerTicks;
    private String spawnAnim;
    private boolean hoverScaleEnabled;
    /**
     * Default factor; setHoverScaleFactor stores any value without range checks.
     */
    private float hoverScaleFactor = 1.08f;
    private boolean hoverGlowEnabled;
    @Nullable
    private String hoverGlowColor;
    /**
     * Default of -1; setHoverGlowTargetLine stores any int unchecked.
     */
    private int hoverGlowTargetLine = -1;

    private boolean persistent;
    /**
     * Set by spawn and markRegisteredForLazySpawn and cleared by despawn; it tracks the requested
     * state, not whether any view exists.
     */
    private boolean spawned;

    /**
     * LinkedHashMap keeps insertion order; setDefaultState stores only stripped, non-empty keys
     * and values, while fromData copies stored entries as they are.
     */
    private final Map<String, String> defaultState = new LinkedHashMap<>();

    /**
     * ConcurrentHashMap lets the loops below iterate while views are added or removed elsewhere
     * without a ConcurrentModificationException.
     */
    private final Map<UUID, PlayerHologramView> views = new ConcurrentHashMap<>();

    public HologramImpl(
            @NotNull HologramRegistryImpl registry,
            @NotNull HologramStore store,
            @NotNull PlaceholderResolver placeholders,
            @NotNull HologramConfig config,
            @NotNull String id,
            @NotNull HologramType type,
            @NotNull HologramTransform transform,
            @NotNull HologramVisibility visibility,
            double visibilityDistance,
            long updateIntervalMillis,
            @NotNull String pageTransitionAnim,
            @NotNull String spawnAnim,
            boolean persistent) {
        this.registry = registry;
        this.store = store;
        this.placeholders = placeholders;
        this.config = config;
        this.id = id;
        this.type = type;
        this.transform = transform;
        this.visibility = visibility;
        this.visibilityDistance = visibilityDistance;
        this.updateIntervalMillis = updateIntervalMillis;
        this.pageTransitionAnim = pageTransitionAnim;
        // Defaults for the fields the constructor does not take: 15 ticks per transition,
        // auto-cycle off at 0, a 5-tick gap and a 1-tick stagger; fromData overwrites all four.
        this.pageTransitionDurationTicks = 15;
        this.pageAutoCycleMs = 0L;
        this.pageTransitionGapTicks = 5;
        this.pageTransitionStaggerTicks = 1;
        this.spawnAnim = spawnAnim;
        this.persistent = persistent;
        // Starts with one empty page so getPage(0) and addInitialLine have a page to use.
        this.pages.add(new HologramPageImpl(0));
    }

    public @NotNull PlaceholderResolver placeholders() {
        return placeholders;
    }

    /**
     * Does nothing for a UUID with no active view.
     */
    public void notifyPageDisplayed(@NotNull UUID viewerId) {
        PlayerHologramView view = views.get(viewerId);
        if (view == null) return;
        // With the progress bar on, auto-cycle running and more than one page, the view drives its
        // own progress bar and the scheduler is not told; a view whose player is offline gets
        // neither.
        if (pageCycleProgressBar && pageAutoCycleMs > 0L && pages.size() > 1) {
            Player player = Bukkit.getPlayer(viewerId);
            if (player != null && player.isOnline()) {
                view.startCycleProgressBar(player);
            }
            return;
        }
        // Otherwise the cycle scheduler records the display time, but only while auto-cycle is
        // enabled.
        if (pageAutoCycleMs > 0L) {
            registry.pageCycleScheduler().recordPageDisplayed(id, viewerId);
        }
    }

    public static @NotNull HologramImpl fromData(
            @NotNull HologramRegistryImpl registry,
            @NotNull HologramStore store,
            @NotNull PlaceholderResolver placeholders,
            @NotNull HologramConfig config,
            @NotNull HologramData data) {
        // Loaded holograms are always persistent, and facing is normalized before storing, as
        // setTransform also does.
        HologramImpl hologram = new HologramImpl(
                registry, store, placeholders, config,
                data.id(),
                data.type(),
                data.transform().normalizeFacing(),
                data.visibility(),
                data.visibilityDistance(),
                data.updateIntervalMillis(),
                data.pageTransitionAnim(),
                data.spawnAnim(),
                true);
        hologram.pageTransitionDurationTicks = data.pageTransitionDurationTicks();
        hologram.pageAutoCycleMs = data.pageAutoCycleMs();
        hologram.pageCycleProgressBar = data.pageCycleProgressBar();
        hologram.pageCycleProgressBarLineIndex = data.pageCycleProgressBarLineIndex();
        hologram.pageTransitionGapTicks = data.pageTransitionGapTicks();
        hologram.pageTransitionStaggerTicks = data.pageTransitionStaggerTicks();
        // Drops the constructor's default page so the stored pages are not preceded by an extra
        // empty one.
        hologram.pages.clear();
        for (PageData pageData : data.pages()) {
            hologram.pages.add(HologramPageImpl.fromData(pageData));
        }
        // A stored hologram with no pages still gets one empty page, keeping the pages list
        // non-empty.
        if (hologram.pages.isEmpty()) {
            hologram.pages.add(new HologramPageImpl(0));
        }
        hologram.viewPermission = data.viewPermission();
        hologram.hoverScaleEnabled = data.hoverScaleEnabled();
        hologram.hoverScaleFactor = data.hoverScaleFactor();
        hologram.hoverGlowEnabled = data.hoverGlowEnabled();
        hologram.hoverGlowColor = data.hoverGlowColor();
        hologram.hoverGlowTargetLine = data.hoverGlowTargetLine();
        if (data.defaultState() != null) {
            hologram.defaultState.putAll(data.defaultState());
        }
        // Index values from storage are ignored; positions in the list decide, so stored indices
        // 0, 2, 5 become 0, 1, 2.
        reindexPages(hologram.pages);
        // Only a warning: with a limit of 20 and one page of 25 lines, the hologram is still
        // loaded with all 25 lines.
        if (hologram.pages.stream().mapToInt(p -> p.getLines().size()).max().orElse(0)
                > config.maxLinesPerHologram()) {
            registry.plugin().getLogger().warning(
                    "Hologram '" + data.id() + "' exceeds soft line limit of " + config.maxLinesPerHologram());
        }
        registry.regionGuard().logBlockedSpawn(data.id(), hologram.getLocation());
        return hologram;
    }

    @Override
    public @NotNull String getId() {
        return id;
    }

    public @NotNull HologramEntityTags entityTags() {
        return registry.entityTags();
    }

    @Override
    public @NotNull HologramType getType() {
        return type;
    }

    @Override
    public @NotNull Location getLocation() {
        return transform.toLocation();
    }

    @Override
    public @NotNull List<HologramPage> getPages() {
        // Copies before wrapping, so callers get a read-only snapshot that later page edits do not
        // change.
        return Collections.unmodifiableList(new ArrayList<>(pages));
    }

    @Override
    public @NotNull HologramPage getPage(int index) {
        // An out-of-range index throws IndexOutOfBoundsException from List.get.
        return pages.get(index);
    }

    @Override
    public @NotNull HologramPage addPage() {
        // The new page's index equals the old size, so it is already correct at the end and no
        // view index shifts.
        HologramPageImpl page = new HologramPageImpl(pages.size());
        pages.add(page);
        return page;
    }

    @Override
    public void insertPage(int index) {
        // index equal to size is allowed and appends at the end.
        if (index < 0 || index > pages.size()) {
            throw new IllegalArgumentException("Invalid page index: " + index);
        }
        pages.add(index, new HologramPageImpl(index));
        reindexPages(pages);
        // Viewers on the inserted index or later move up by one to stay on the same page:
        // inserting at 1 moves a viewer from page 2 to 3, while a viewer on page 0 is untouched.
        for (PlayerHologramView view : views.values()) {
            if (view.currentPageIndex() >= index) {
                int newIdx = view.currentPageIndex() + 1;
                view.setCurrentPageIndex(newIdx);
                syncPageState(view.playerUuid(), newIdx);
            }
        }
    }

    @Override
    public void removePage(int index) {
        // The size check comes first; an out-of-range index then throws from List.remove before
        // reindexing or any view is changed.
        if (pages.size() <= 1) {
            throw new IllegalStateException("Cannot remove the last page");
        }
        pages.remove(index);
        reindexPages(pages);
        for (PlayerHologramView view : views.values()) {
            int cur = view.currentPageIndex();
            if (cur == index) {
                // Removing page 1 of 3 leaves 2 pages, so viewers land on index 1, the page that
                // followed; removing page 3 of 4 leaves 3, so they land on 2, the new last page.
                int clamped = Math.min(index, pages.size() - 1);
                view.setCurrentPageIndex(clamped);
                syncPageState(view.playerUuid(), view.currentPageIndex());
                // The removed page's entities are replaced by the page the viewer is moved to.
                Player viewer = Bukkit.getPlayer(view.playerUuid());
                if (viewer != null) {
                    view.respawnWithoutAnimation(viewer);
                }
            } else if (cur > index) {
                view.setCurrentPageIndex(cur - 1);
                syncPageState(view.playerUuid(), view.currentPageIndex());
            }
        }
    }

    @Override
    public void swapPages(int first, int second) {
        // Both List.get calls throw for a bad index before anything is changed.
        HologramPageImpl firstPage = pages.get(first);
        pages.set(first, pages.get(second));
        pages.set(second, firstPage);
        reindexPages(pages);
        // Viewers follow the page content: one on first now points at second and vice versa; other
        // viewers and the shown entities are left as they are.
        for (PlayerHologramView view : views.values()) {
            int cur = view.currentPageIndex();
            if (cur == first) {
                view.setCurrentPageIndex(second);
                syncPageState(view.playerUuid(), second);
            } else if (cur == second) {
                view.setCurrentPageIndex(first);
                syncPageState(view.playerUuid(), first);
            }
        }
    }

    @Override
    public int getCurrentPage(@NotNull Player player) {
        PlayerHologramView view = views.get(player.getUniqueId());
        if (view != null) {
            return view.currentPageIndex();
        }
        return registry.visibilityController().state(player).getPageIndex(id, 0);
    }

    @Override
    public void setPage(@NotNull Player player, int pageIndex) {
        // Accepts only 0 to size-1, so nextPage and prevPage must wrap before calling.
        if (pageIndex < 0 || pageIndex >= pages.size()) {
            throw new IllegalArgumentException("Invalid page index: " + pageIndex);
        }
        PlayerHologramView view = views.get(player.getUniqueId());
        // With a view, the view handles the change itself; without one, only the stored index
        // changes, to be picked up when a view is created.
        if (view != null) {
            view.transitionToPage(player, pageIndex);
        } else {
            syncPageState(player.getUniqueId(), pageIndex);
        }
    }

    @Override
    public void nextPage(@NotNull Player player) {
        // Wraps at the end: with 3 pages, current 2 gives 3, which becomes 0.
        int next = getCurrentPage(player) + 1;
        if (next >= pages.size()) {
            next = 0;
        }
        setPage(player, next);
    }

    @Override
    public void prevPage(@NotNull Player player) {
        // A stored page beyond the last (pages were removed meanwhile) steps back from the end.
        int prev = Math.min(getCurrentPage(player), pages.size()) - 1;
        // With 3 pages, current 0 gives -1, which wraps to 2; a stored index of 5 gives min(5, 3)
        // - 1 = 2.
        if (prev < 0) {
            prev = pages.size() - 1;
        }
        setPage(player, prev);
    }

    @Override
    public @NotNull HologramTransform getTransform() {
        return transform;
    }

    @Override
    public void setTransform(@NotNull HologramTransform transform) {
        // Stored normalized, then pushed to every online viewer's entities; the visibility
        // distance and tracker are not touched.
        this.transform = transform.normalizeFacing();
        adminApplyTransform();
    }

    @Override
    public @NotNull HologramVisibility getVisibility() {
        return visibility;
    }

    @Override
    public void setVisibility(@NotNull HologramVisibility visibility) {
        this.visibility = visibility;
    }

    @Override
    public @Nullable String getViewPermission() {
        return viewPermission;
    }

    @Override
    public void setViewPermission(@Nullable String viewPermission) {
        this.viewPermission = viewPermission;
    }

    @Override
    public double getVisibilityDistance() {
        return visibilityDistance;
    }

    @Override
    public void setVisibilityDistance(double distance) {
        // Clamped to at least 1.0 block; the tracker then recalculates its interval and rescans
        // every online player so the new range applies without waiting for movement.
        this.visibilityDistance = Math.max(1.0, distance);
        registry.distanceTracker().recalculateInterval();
        for (Player player : Bukkit.getOnlinePlayers()) {
            registry.distanceTracker().rescanPlayer(player);
        }
    }

    @Override
    public long getUpdateIntervalMillis() {
        return updateIntervalMillis;
    }

    @Override
    public void setUpdateIntervalMillis(long updateIntervalMillis) {
        this.updateIntervalMillis = updateIntervalMillis;
    }

    @Override
    public @NotNull String getPageTransitionAnim() {
        return pageTransitionAnim;
    }

    @Override
    public void setPageTransitionAnim(@NotNull String animation) {
        // Stores the canonical name returned by PageTransitionType, not the raw argument.
        this.pageTransitionAnim = PageTransitionType.canonicalName(animation);
    }

    @Override
    public int getPageTransitionDurationTicks() {
        return pageTransitionDurationTicks;
    }

    @Override
    public void setPageTransitionDurationTicks(int ticks) {
        // At least 1 tick; 0 or negative becomes 1.
        this.pageTransitionDurationTicks = Math.max(1, ticks);
    }

    @Override
    public long getPageAutoCycleMs() {
        return pageAutoCycleMs;
    }

    public boolean isPageCycleProgressBar() {
        return pageCycleProgressBar;
    }

    public int getPageCycleProgressBarLineIndex() {
        return pageCycleProgressBarLineIndex;
    }

    public void setPageCycleProgressBar(boolean pageCycleProgressBar) {
        this.pageCycleProgressBar = pageCycleProgressBar;
    }

    @Override
    public void setPageAutoCycleMs(long ms) {
        // Negative values become 0, which notifyPageDisplayed treats as auto-cycle off.
        this.pageAutoCycleMs = Math.max(0L, ms);
    }

    @Override
    public int getPageTransitionGapTicks() {
        return pageTransitionGapTicks;
    }

    @Override
    public void setPageTransitionGapTicks(int ticks) {
        this.pageTransitionGapTicks = Math.max(0, ticks);
    }

    @Override
    public int getPageTransitionStaggerTicks() {
        return pageTransitionStaggerTicks;
    }

    @Override
    public void setPageTransitionStaggerTicks(int ticks) {
        this.pageTransitionStaggerTicks = Math.max(0, ticks);
    }

    public boolean isChunkLoaded() {
        Location loc = getLocation();
        if (loc.getWorld() == null) {
            return false;
        }
        // The arithmetic shift divides by 16 rounding down, so block 31 is chunk 1 and block -1 is
        // chunk -1.
        int chunkX = loc.getBlockX() >> 4;
        int chunkZ = loc.getBlockZ() >> 4;
        return loc.getWorld().isChunkLoaded(chunkX, chunkZ);
    }

    @Override
    public @NotNull String getSpawnAnim() {
        return spawnAnim;
    }

    @Override
    public void setSpawnAnim(@NotNull String spawnAnim) {
        this.spawnAnim = spawnAnim;
    }

    public boolean isHoverScaleEnabled() {
        return hoverScaleEnabled;
    }

    public void setHoverScaleEnabled(boolean hoverScaleEnabled) {
        // Only on a true-to-false change are this hologram's active hover effects cleared, before
        // the flag flips; the tracker recalculates on every call.
        if (this.hoverScaleEnabled && !hoverScaleEnabled) {
            registry.hoverEffectTracker().clearHoverForHologram(id);
        }
        this.hoverScaleEnabled = hoverScaleEnabled;
        registry.hoverEffectTracker().recalculate();
    }

    public float getHoverScaleFactor() {
        return hoverScaleFactor;
    }

    public void setHoverScaleFactor(float hoverScaleFactor) {
        this.hoverScaleFactor = hoverScaleFactor;
    }

    public boolean isHoverGlowEnabled() {
        return hoverGlowEnabled;
    }

    public void setHoverGlowEnabled(boolean hoverGlowEnabled) {
        if (this.hoverGlowEnabled && !hoverGlowEnabled) {
            registry.hoverEffectTracker().clearHoverForHologram(id);
        }
        this.hoverGlowEnabled = hoverGlowEnabled;
        registry.hoverEffectTracker().recalculate();
    }

    public @Nullable String getHoverGlowColor() {
        return hoverGlowColor;
    }

    public void setHoverGlowColor(@Nullable String hoverGlowColor) {
        this.hoverGlowColor = hoverGlowColor;
    }

    public int getHoverGlowTargetLine() {
        return hoverGlowTargetLine;
    }

    public void setHoverGlowTargetLine(int hoverGlowTargetLine) {
        this.hoverGlowTargetLine = hoverGlowTargetLine;
    }

    @Override
    public boolean isPersistent() {
        return persistent;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    @Override
    public void spawn() {
        // Flag is set before the loop; only online players in range whom the controller allows get
        // a view.
        spawned = true;
        VisibilityController control = registry.visibilityController();
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (control.isWithinDistance(player, this) && control.canSpawnView(player, this)) {
                control.spawnView(player, this);
            }
        }
    }

    @Override
    public void despawn() {
        spawned = false;
        // Iterates a copy of the keys so entries can leave the map during the loop; online players
        // go through the controller, while views of offline players are removed and despawned
        // here.
        for (UUID uuid : List.copyOf(views.keySet())) {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null) {
                registry.visibilityController().despawnView(player, this, true);
                continue;
            }
            PlayerHologramView view = views.remove(uuid);
            if (view != null) {
                view.despawn();
            }
        }
    }

    @Override
    public void remove() {
        // Despawns and unregisters every time, but deletes stored data only for persistent
        // holograms.
        despawn();
        registry.unregisterInternal(id);
        if (persistent) {
            store.delete(id);
        }
    }

    @Override
    public boolean isSpawned() {
        return spawned;
    }

    /**
     * Marks the hologram spawned without creating views for online players, unlike spawn.
     */
    void markRegisteredForLazySpawn() {
        this.spawned = true;
    }

    @Override
    public void showFor(@NotNull Player player) {
        registry.visibilityController().showFor(player, this);
    }

    @Override
    public void hideFor(@NotNull Player player) {
        registry.visibilityController().hideFor(player, this);
    }

    @Override
    public void refresh() {
        // Only views of online players refresh their text here; the update scheduler then gets the
        // hologram for its tracked refresh.
        for (var entry : views.entrySet()) {
            Player player = Bukkit.getPlayer(entry.getKey());
            if (player != null) {
                entry.getValue().refreshTextLines(player);
            }
        }
        registry.updateScheduler().refreshAllTracked(this);
    }

    @Override
    public void refreshFor(@NotNull Player player) {
        PlayerHologramView view = views.get(player.getUniqueId());
        if (view != null) {
            view.refreshTextLines(player);
        }
    }

    @Override
    public @Nullable String getState(@NotNull Player player, @NotNull String key) {
        // Keys are stripped, and a blank key gives null without a lookup.
        String normalized = key.strip();
        if (normalized.isEmpty()) {
            return null;
        }
        // The default-state value for the key, if any, is passed as the fallback for a player with
        // no stored value.
        String fallback = defaultState.get(normalized);
        return registry.visibilityController().state(player).getViewStateValue(id, normalized, fallback);
    }

    @Override
    public void setState(@NotNull Player player, @NotNull String key, @NotNull String value) {
        String normalizedKey = key.strip();
        String normalizedValue = value.strip();
        // Both parts are stripped and must be non-empty, matching setDefaultState.
        if (normalizedKey.isEmpty() || normalizedValue.isEmpty()) {
            throw new IllegalArgumentException("invalid_state");
        }
        registry.visibilityController()
                .state(player)
                .setViewStateValue(id, normalizedKey, normalizedValue);
    }

    @Override
    public void cycleState(@NotNull Player player, @NotNull String key, @NotNull String... values) {
        if (values.length == 0) {
            throw new IllegalArgumentException("invalid_state");
        }
        // The lookup may return the default state, so cycling continues from the default when the
        // player has no value.
        String current = getState(player, key);
        int nextIndex = 0;
        // Matching ignores case: with values a, b, c, current "B" gives c, "c" wraps to a, and an
        // unknown or missing current gives a; a blank entry throws from setState when chosen.
        if (current != null) {
            for (int i = 0; i < values.length; i++) {
                if (values[i].equalsIgnoreCase(current)) {
                    nextIndex = (i + 1) % values.length;
                    break;
                }
            }
        }
        setState(player, key, values[nextIndex]);
    }

    public @NotNull Map<String, String> getDefaultState() {
        // A read-only live view, so later changes to the defaults show through it.
        return Collections.unmodifiableMap(defaultState);
    }

    public void setDefaultState(@NotNull String key, @NotNull String value) {
        String normalizedKey = key.strip();
        String normalizedValue = value.strip();
        if (normalizedKey.isEmpty() || normalizedValue.isEmpty()) {
            throw new IllegalArgumentException("invalid_state");
        }
        defaultState.put(normalizedKey, normalizedValue);
    }

    public void removeDefaultState(@NotNull String key) {
        // Strips the key the same way setDefaultState did, so " k " removes the entry stored as
        // "k".
        defaultState.remove(key.strip());
    }

    public @NotNull HologramPlaceholderContext placeholderContext(@NotNull Player player) {
        // The lambda resolves each key on demand against this player's state, so later state
        // changes show; a missing value becomes an empty string.
        return new HologramPlaceholderContext(id, key -> {
            String value = getState(player, key);
            return value != null ? value : "";
        });
    }

    /**
     * Builds a snapshot for storage; Map.copyOf gives an immutable map whose iteration order is
     * unspecified, so the LinkedHashMap order is not kept.
     */
    public @NotNull HologramData toData() {
        List<PageData> pageData = new ArrayList<>();
        for (HologramPageImpl page : pages) {
            pageData.add(page.toData());
        }
        return new HologramData(
                id,
                type,
                transform,
                pageData,
                visibility,
                visibilityDistance,
                updateIntervalMillis,
                pageTransitionAnim,
                pageTransitionDurationTicks,
                pageAutoCycleMs,
                pageCycleProgressBar,
                pageCycleProgressBarLineIndex,
                pageTransitionGapTicks,
                pageTransitionStaggerTicks,
                spawnAnim,
                viewPermission,
                Map.copyOf(defaultState),
                hoverScaleEnabled,
                hoverScaleFactor,
                hoverGlowEnabled,
                hoverGlowColor,
                hoverGlowTargetLine);
    }

    @Override
    public void save() {
        // Non-persistent holograms are never written to the store.
        if (!persistent) {
            return;
        }
        store.save(toData());
    }

    public @Nullable PlayerHologramView getView(@NotNull UUID playerUuid) {
        return views.get(playerUuid);
    }

    public @NotNull Map<UUID, PlayerHologramView> getActiveViews() {
        // A read-only live view over the concurrent map, not a copy.
        return Collections.unmodifiableMap(views);
    }

    public void putView(@NotNull UUID playerUuid, @NotNull PlayerHologramView view) {
        views.put(playerUuid, view);
    }

    public @Nullable PlayerHologramView removeView(@NotNull UUID playerUuid) {
        return views.remove(playerUuid);
    }

    /**
     * Same split as despawn for a single viewer: online players go through the controller, offline
     * ones have their view removed and despawned here.
     */
    public void despawnView(@NotNull UUID viewerId) {
        Player player = Bukkit.getPlayer(viewerId);
        if (player != null) {
            registry.visibilityController().despawnView(player, this, true);
            return;
        }
        PlayerHologramView view = views.remove(viewerId);
        if (view != null) {
            view.despawn();
        }
    }

    public void hideEntitiesFrom(@NotNull Player player) {
        // Each view holds its own entities, so every view is asked to hide its entities from this
        // one player.
        for (PlayerHologramView view : views.values()) {
            view.hideEntitiesFrom(player);
        }
    }

    public void syncPageState(@NotNull UUID playerUuid, int pageIndex) {
        // Does nothing for offline players, so their stored index stays unchanged.
        Player player = Bukkit.getPlayer(playerUuid);
        if (player != null) {
            registry.visibilityController().state(player).setPageIndex(id, pageIndex);
        }
    }

    /**
     * Checks the raw content of every line on every page and stops at the first line with an
     * animation placeholder.
     */
    public boolean hasAnimationPlaceholders() {
        for (HologramPage page : pages) {
            for (HologramLine line : page.getLines()) {
                if (placeholders.hasAnimationPlaceholder(line.getRawContent())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void adminRefreshAllViews() {
        for (var entry : views.entrySet()) {
            // Animations are cancelled for every viewer, including offline ones, but only online
            // viewers are respawned.
            AnimationManager.getInstance().cancelForViewer(entry.getKey());
            Player player = Bukkit.getPlayer(entry.getKey());
            if (player != null) {
                entry.getValue().respawnWithoutAnimation(player);
            }
        }
    }

    public void adminApplyTransform() {
        for (var entry : views.entrySet()) {
            Player player = Bukkit.getPlayer(entry.getKey());
            if (player != null) {
                entry.getValue().applyTransform(player);
            }
        }
    }

    public void addInitialLine(@NotNull String content) {
        // Always targets the first page, which exists because the pages list is never empty.
        pages.get(0).addLine(content);
    }

    public void setType(@NotNull HologramType type) {
        this.type = type;
    }

    /**
     * Keeps each page's stored index equal to its position; called after every change that moves
     * pages.
     */
    private static void reindexPages(@NotNull List<HologramPageImpl> pages) {
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).setIndex(i);
        }
    }
}
