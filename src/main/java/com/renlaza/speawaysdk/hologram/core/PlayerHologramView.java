/*
 * Tracks one player's view of one hologram: the shown page index, the visible stack
 * (activeEntities), a stack being transitioned in (pendingEntities), an optional page-cycle slider
 * and a hover scale. Spawns and page transitions finish asynchronously through the spawner's
 * futures. Each request takes a new spawnGeneration value, and its callback kills the spawned
 * entities if the counter has moved on or the player went offline, so a stale request never
 * replaces a newer one. despawn is the common reset: it invalidates pending callbacks, stops the
 * slider, removes both stacks and sweeps nearby tagged and legacy entities. The hover, glow and
 * text-refresh calls change activeEntities in place.
 */
package com.renlaza.speawaysdk.hologram.core;

import com.renlaza.speawaysdk.hologram.animation.AnimationManager;
import com.renlaza.speawaysdk.hologram.animation.DisplayEntityAnimator;
import com.renlaza.speawaysdk.hologram.animation.PageTransitionAnimator;
import com.renlaza.speawaysdk.hologram.animation.PageTransitionType;
import com.renlaza.speawaysdk.hologram.api.HologramLine;
import com.renlaza.speawaysdk.hologram.api.HologramPage;
import com.renlaza.speawaysdk.hologram.impl.HologramImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.entity.Display;
import org.bukkit.entity.Interaction;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Per-player visibility state for one hologram, including the active Display Entity set.
 * Entities are private to {@link #playerUuid} via {@code Player#hideEntity}.
 */
public final class PlayerHologramView {

    private final UUID playerUuid;
    private final HologramImpl hologram;
    private final DisplayEntitySpawner spawner;
    private final Plugin plugin;

    /**
     * Index into the hologram's pages. transitionToPage changes it before the new stack exists,
     * and its failure handler puts the old value back.
     */
    private int currentPageIndex;
    /**
     * The stack the player currently sees. It is null before the first spawn callback runs and
     * after despawn.
     */
    private HologramEntity activeEntities;
    /**
     * The incoming stack of a running transition. It is held from the transition's spawn callback
     * until finalizePageTransition promotes it, so despawn can kill it midway.
     */
    private HologramEntity pendingEntities;
    /**
     * Set by markTransitionStarted and cleared by markTransitionComplete, despawn and
     * cancelAnimationsAndRefresh. While it is set, hover, glow and slider start do nothing.
     */
    private boolean transitionActive;
    /**
     * Incremented by despawn and by transitionToPage. Async callbacks compare it with the value
     * they captured to detect that they were superseded.
     */
    private int spawnGeneration;

    @Nullable
    private PageCycleProgressBar cycleProgressBar;

    /** Extra hover scale (1.0 when idle). Applied as a multiplier on top of the page base scale. */
    private float hoverScaleMultiplier = 1f;

    /**
     * Nothing is spawned here; spawnPage or transitionToPage must run before the entity-based
     * methods have any effect.
     */
    public PlayerHologramView(
            @NotNull UUID playerUuid,
            int currentPageIndex,
            @NotNull HologramImpl hologram,
            @NotNull DisplayEntitySpawner spawner,
            @NotNull Plugin plugin
    ) {
        this.playerUuid = playerUuid;
        this.currentPageIndex = currentPageIndex;
        this.hologram = hologram;
        this.spawner = spawner;
        this.plugin = plugin;
    }

    @NotNull
    public UUID playerUuid() {
        return playerUuid;
    }

    public int currentPageIndex() {
        return currentPageIndex;
    }

    public void setCurrentPageIndex(int currentPageIndex) {
        this.currentPageIndex = currentPageIndex;
    }

    public boolean isTransitionActive() {
        return transitionActive;
    }

    public boolean isCycleProgressBarActive() {
        return cycleProgressBar != null && cycleProgressBar.isActive();
    }

    /**
     * Starts the cycle slider and auto-advances to the next page when it finishes.
     */
    public void startCycleProgressBar(@NotNull Player player) {
        // The slider attaches to the active stack, so it cannot start before a spawn completes or
        // while a transition runs.
        if (activeEntities == null) {
            return;
        }
        if (transitionActive) {
            return;
        }
        // Clears leftover bar displays near the hologram first, sparing those of this view's own
        // slider.
        PageCycleProgressBar.removeLegacyOrphanBars(
                plugin,
                player,
                activeEntities,
                hologram.getTransform().toLocation(),
                protectedBarDisplays()
        );
        if (cycleProgressBar == null) {
            cycleProgressBar = new PageCycleProgressBar(plugin, hologram.placeholders(), hologram.entityTags());
        }
        cycleProgressBar.start(
                player,
                hologram,
                activeEntities,
                hologram.getPageCycleProgressBarLineIndex(),
                () -> {
                    // The page advances only if the player is still online and no transition has
                    // started since, so a slider that ends mid-transition does not queue another
                    // page change.
                    if (player.isOnline() && !transitionActive) {
                        hologram.nextPage(player);
                    }
                }
        );
    }

    public void stopCycleProgressBar() {
        // Does nothing when no slider has been created yet.
        if (cycleProgressBar != null) {
            cycleProgressBar.stop();
        }
    }

    public boolean hasActiveEntities() {
        // Also false for a stack that holds only hitboxes, because HologramEntity.isEmpty counts
        // line displays only.
        return activeEntities != null && !activeEntities.isEmpty();
    }

    @Nullable
    public HologramEntity activeEntities() {
        return activeEntities;
    }

    /**
     * Spawns the native Display Entity hologram for the given player and current page.
     */
    public void spawnPage(@NotNull Player player) {
        spawnPage(player, true);
    }

    /**
     * Rebuilds display entities without the entrance animation.
     */
    public void respawnWithoutAnimation(@NotNull Player player) {
        spawnPage(player, false);
    }

    /**
     * Reapplies the hologram transform to already-spawned display entities.
     */
    public void applyTransform(@NotNull Player player) {
        // No-op until the first spawn has completed.
        if (activeEntities == null) {
            return;
        }
        HologramPage page = hologram.getPage(currentPageIndex);
        spawner.applyTransform(page, hologram.getTransform(), activeEntities);
        // With a hover multiplier other than 1, the line translations are laid out again with it
        // after the transform is applied.
        if (hoverScaleMultiplier != 1f) {
            spawner.relayoutLineTranslations(activeEntities, page, hologram.getTransform(), hoverScaleMultiplier);
        }
        spawner.refreshClickHitbox(player, hologram.getId(), page, hologram.getTransform(), activeEntities, hologram.placeholderContext(player));
    }

    /**
     * Applies a hover scale multiplier to the line layout of this view.
     */
    public void applyHoverScale(float multiplier) {
        if (activeEntities == null || transitionActive) {
            return;
        }
        // Stored so that later applyTransform and refreshTextLines calls reuse it; despawn resets
        // it to 1.
        hoverScaleMultiplier = multiplier;
        HologramPage page = hologram.getPage(currentPageIndex);
        spawner.relayoutLineTranslations(activeEntities, page, hologram.getTransform(), multiplier);
        for (Display display : activeEntities.asMap().values()) {
            if (!display.isValid()) {
                continue;
            }
            // Each valid display interpolates toward its new layout over 2 ticks, starting at
            // once.
            display.setInterpolationDelay(0);
            display.setInterpolationDuration(2);
        }
    }

    /**
     * Applies Bukkit entity glow override to the given text lines. Pass
     * {@code null} {@code color} to clear the override and fall back to the default
     * Minecraft glow colour. Pass an empty {@code lineIndices} set to clear glow.
     */
    public void applyHoverGlow(@NotNull Set<Integer> lineIndices, @Nullable Color color) {
        if (activeEntities == null || transitionActive) {
            return;
        }
        for (Map.Entry<Integer, Display> entry : activeEntities.asMap().entrySet()) {
            // Only text displays take glow here; other line types are left unchanged.
            if (!(entry.getValue() instanceof TextDisplay display)) {
                continue;
            }
            // Text lines not in the set have glow and override cleared, so each call fully
            // replaces the previous glow selection.
            if (lineIndices.contains(entry.getKey())) {
                display.setGlowing(true);
                display.setGlowColorOverride(color);
            } else {
                display.setGlowing(false);
                display.setGlowColorOverride(null);
            }
        }
    }

    public void clearHoverGlow() {
        applyHoverGlow(Set.of(), null);
    }

    private void spawnPage(@NotNull Player player, boolean animate) {
        // despawn also bumps spawnGeneration, which invalidates every older spawn or transition
        // callback before this request starts.
        despawn();
        // Captured after despawn's increment; the callback compares against it.
        final int spawnGeneration = this.spawnGeneration;

        HologramPage page = hologram.getPage(currentPageIndex);
        spawner.spawnFor(player, hologram.getId(), page, hologram.getTransform(), hologram.placeholderContext(player))
                .thenAccept(spawned -> {
                    // A newer spawn, transition or despawn ran while this one was in flight, so
                    // its entities are discarded.
                    if (spawnGeneration != this.spawnGeneration) {
                        spawned.killAll();
                        return;
                    }
                    if (!player.isOnline()) {
                        spawned.killAll();
                        return;
                    }
                    this.activeEntities = spawned;
                    // Runs once the new stack is active, sparing bar displays that the current
                    // slider still uses.
                    PageCycleProgressBar.removeLegacyOrphanBars(
                            plugin,
                            player,
                            spawned,
                            hologram.getTransform().toLocation(),
                            protectedBarDisplays()
                    );
                    // Order matters: animations are registered, text is refreshed if the hologram
                    // has animation placeholders, the entrance animation runs, and only then is
                    // the page reported as displayed.
                    registerTextAnimations(player, page, spawned);
                    if (hologram.hasAnimationPlaceholders()) {
                        refreshTextLines(player);
                    }
                    if (animate) {
                        applySpawnAnimation(player);
                    }
                    hologram.notifyPageDisplayed(playerUuid);
                })
                .exceptionally(error -> {
                    // Futures usually wrap the failure, so its cause carries the real message.
                    // Exceptions thrown inside the thenAccept body also land here; activeEntities
                    // stays null because despawn cleared it.
                    Throwable cause = error.getCause() != null ? error.getCause() : error;
                    plugin.getLogger().warning("Failed to spawn hologram view for " + player.getName()
                            + " on " + hologram.getId() + ": " + cause.getMessage());
                    return null;
                });
    }

    /**
     * Removes spawned display entities for this view.
     */
    public void despawn() {
        // Invalidates any spawnFor or spawnForTransition callback still in flight.
        spawnGeneration++;
        transitionActive = false;
        hoverScaleMultiplier = 1f;
        if (pendingEntities != null) {
            pendingEntities.killAll();
            pendingEntities = null;
        }
        stopCycleProgressBar();
        Location viewLocation = hologram.getTransform().toLocation();
        // First sweep removes tagged entities of this hologram and player within 16 blocks before
        // the tracked stack is removed.
        HologramEntityCleanup.purgeViewDisplays(
                hologram.entityTags(),
                hologram.getId(),
                playerUuid,
                viewLocation,
                16.0
        );
        // With a null keep set, every untagged matching bar within 12 blocks is removed, whatever
        // its owner or hologram.
        HologramEntityCleanup.purgeLegacySliderBarsNear(viewLocation, 12.0, null);
        if (activeEntities != null) {
            // This view's animations are cancelled before their entities are removed; the
            // viewer's animations on other holograms keep running.
            AnimationManager.getInstance().cancelForDisplays(activeEntities.asMap().values());
            activeEntities.killAll();
            activeEntities = null;
        }
        // Second sweep with the same tags and radius, run after the tracked stack has been killed.
        HologramEntityCleanup.purgeViewDisplays(
                hologram.entityTags(),
                hologram.getId(),
                playerUuid,
                viewLocation,
                16.0
        );
    }

    /**
     * Refresh only text-bearing lines (timers, counters, placeholders) in place.
     * Non-text lines and the active cycle bar line are skipped.
     */
    public void refreshTextLines(@NotNull Player player) {
        if (activeEntities == null) {
            return;
        }
        HologramPage page = hologram.getPage(currentPageIndex);
        // Lines added or removed since the stack was spawned need a new stack, not new text.
        if (!transitionActive && pendingEntities == null && activeEntities.asMap().size() != page.getLines().size()) {
            respawnWithoutAnimation(player);
            return;
        }
        // -1 matches no line, so nothing is skipped unless a slider is running.
        int cycleBarLineIndex = -1;
        boolean cycleBarActive = isCycleProgressBarActive();
        if (cycleBarActive && hologram.isPageCycleProgressBar()) {
            cycleBarLineIndex = PageCycleProgressBar.resolveLineIndex(page, hologram.getPageCycleProgressBarLineIndex());
        }
        int index = 0;
        for (HologramLine line : page.getLines()) {
            // The bar line keeps the slider's own text; refreshBarText below redraws it from the
            // current progress.
            if (cycleBarActive && index == cycleBarLineIndex) {
                index++;
                continue;
            }
            // Entity keys follow line order. A missing entry, or one that is not a TextDisplay, is
            // skipped while index still advances.
            Display displayEntity = activeEntities.asMap().get(index);
            if (displayEntity instanceof TextDisplay textDisplay) {
                spawner.refreshLine(player, hologram.getTransform(), line, textDisplay, hologram.placeholderContext(player));
            }
            index++;
        }
        // Layout is redone after the text changes, using the current hover multiplier.
        spawner.relayoutLineTranslations(activeEntities, page, hologram.getTransform(), hoverScaleMultiplier);
        if (cycleBarActive && cycleProgressBar != null) {
            cycleProgressBar.refreshBarText(cycleProgressBar.currentProgress());
        }
        spawner.refreshClickHitbox(player, hologram.getId(), page, hologram.getTransform(), activeEntities, hologram.placeholderContext(player));
    }

    /**
     * Swaps in a new page, optionally animating the outgoing stack out and the incoming stack
     * in using the hologram page transition settings.
     */
    public void transitionToPage(@NotNull Player player, int targetPageIndex) {
        // An out-of-range target is ignored without changing any state.
        if (targetPageIndex < 0 || targetPageIndex >= hologram.getPages().size()) {
            return;
        }
        // The same page with a live stack is ignored. With no stack, the same index still spawns
        // it.
        if (targetPageIndex == currentPageIndex && activeEntities != null) {
            return;
        }

        final int previousPageIndex = currentPageIndex;
        // The index and the hologram's page state change immediately, before the new stack exists.
        currentPageIndex = targetPageIndex;
        hologram.syncPageState(playerUuid, targetPageIndex);

        // Copies the outgoing map so that later changes to activeEntities do not alter the set
        // being animated out.
        Map<Integer, Display> fromEntities = activeEntities != null
                ? new HashMap<>(activeEntities.asMap())
                : Map.of();

        HologramPage page = hologram.getPage(targetPageIndex);
        PageTransitionType transitionType;
        try {
            transitionType = PageTransitionType.parse(hologram.getPageTransitionAnim());
        } catch (IllegalArgumentException ignored) {
            // An animation name that cannot be parsed falls back to an instant swap.
            transitionType = PageTransitionType.NONE;
        }
        final PageTransitionType finalType = transitionType;
        // Claims a new generation without calling despawn, so the old stack stays visible until
        // the swap.
        final int spawnGeneration = ++this.spawnGeneration;

        spawner.spawnForTransition(player, hologram.getId(), page, hologram.getTransform(), hologram.placeholderContext(player), finalType)
                .thenAccept(transition -> {
                    if (spawnGeneration != this.spawnGeneration) {
                        transition.entity().killAll();
                        return;
                    }
                    if (!player.isOnline()) {
                        transition.entity().killAll();
                        return;
                    }
                    // Kept here so that despawn can kill the incoming stack if it runs
                    // mid-transition.
                    pendingEntities = transition.entity();
                    Map<Integer, Display> toEntities = new HashMap<>(transition.entity().asMap());
                    final Map<Integer, Vector3f> homeTranslations = transition.homeTranslations();
                    final Runnable finishIncoming = () -> finalizePageTransition(
                            player,
                            page,
                            transition.entity(),
                            homeTranslations
                    );

                    // Instant swap: outgoing entities are cancelled and killed, the new stack is
                    // promoted at once, and the transition flag is cleared.
                    if (finalType == PageTransitionType.NONE) {
                        DisplayEntityAnimator.cancelAndKill(fromEntities);
                        finishIncoming.run();
                        markTransitionComplete();
                        return;
                    }

                    // Animated path: the outgoing and incoming maps, home translations, and the
                    // hologram's duration, gap and stagger ticks go to the animator, with
                    // finishIncoming passed as the callback that promotes the new stack.
                    PageTransitionAnimator.transition(
                            this,
                            fromEntities,
                            homeTranslations,
                            toEntities,
                            hologram.getTransform(),
                            hologram.getPageTransitionAnim(),
                            hologram.getPageTransitionDurationTicks(),
                            hologram.getPageTransitionGapTicks(),
                            hologram.getPageTransitionStaggerTicks(),
                            plugin,
                            finishIncoming
                    );
                })
                .exceptionally(error -> {
                    // Puts back the previous page index and drops the pending reference.
                    // Exceptions thrown in the thenAccept body also reach this handler.
                    currentPageIndex = previousPageIndex;
                    pendingEntities = null;
                    Throwable cause = error.getCause() != null ? error.getCause() : error;
                    plugin.getLogger().warning("Failed page transition for " + player.getName()
                            + " on " + hologram.getId() + ": " + cause.getMessage());
                    return null;
                });
    }

    private void finalizePageTransition(
            @NotNull Player player,
            @NotNull HologramPage page,
            @NotNull HologramEntity targetEntities,
            @NotNull Map<Integer, Vector3f> homeTranslations
    ) {
        // The old stack is killed unless it is the same instance. After an instant swap its
        // entities were already removed, and killAll's validity checks skip them.
        if (activeEntities != null && activeEntities != targetEntities) {
            activeEntities.killAll();
        }
        for (Map.Entry<Integer, Display> entry : targetEntities.asMap().entrySet()) {
            Vector3f home = homeTranslations.get(entry.getKey());
            // Lines without a recorded home translation keep whatever state the animation left
            // them in.
            if (home == null) {
                continue;
            }
            DisplayEntityAnimator.restoreIncomingFinalState(entry.getValue(), home);
        }
        activeEntities = targetEntities;
        pendingEntities = null;
        registerTextAnimations(player, page, targetEntities);
        if (hologram.hasAnimationPlaceholders()) {
            refreshTextLines(player);
        }
        spawner.refreshClickHitbox(player, hologram.getId(), page, hologram.getTransform(), targetEntities, hologram.placeholderContext(player));
        hologram.notifyPageDisplayed(playerUuid);
    }

    /**
     * Cancels in-flight animations and re-renders the current page for this player.
     */
    public void cancelAnimationsAndRefresh(@NotNull Player player) {
        // spawnPage starts with despawn, which also cancels the animations registered for the
        // current stack before it is removed.
        transitionActive = false;
        spawnPage(player);
    }

    /**
     * Makes every display entity in this view invisible to {@code other} using
     * {@link org.bukkit.entity.Player#hideEntity}. No-op if {@code other} is the view owner.
     */
    public void hideEntitiesFrom(@NotNull Player other) {
        if (activeEntities == null) {
            return;
        }
        // The owner is never hidden from their own view.
        if (other.getUniqueId().equals(playerUuid)) {
            return;
        }
        for (Display display : activeEntities.asMap().values()) {
            if (display.isValid()) {
                other.hideEntity(plugin, display);
            }
        }
        Interaction clickHitbox = activeEntities.clickHitbox();
        if (clickHitbox != null && clickHitbox.isValid()) {
            other.hideEntity(plugin, clickHitbox);
        }
        for (Interaction zoneHitbox : activeEntities.zoneHitboxes().values()) {
            if (zoneHitbox != null && zoneHitbox.isValid()) {
                other.hideEntity(plugin, zoneHitbox);
            }
        }
        // The slider's displays are separate from the stack, so they are hidden through the slider
        // itself.
        if (cycleProgressBar != null) {
            cycleProgressBar.hideFromOthers(other);
        }
    }

    public void markTransitionStarted() {
        // Stops the slider, and startCycleProgressBar refuses to restart it until
        // markTransitionComplete.
        transitionActive = true;
        stopCycleProgressBar();
    }

    public void markTransitionComplete() {
        transitionActive = false;
    }

    @NotNull
    private Set<Display> protectedBarDisplays() {
        // With no slider there is nothing to protect, so cleanup may remove any matching bar.
        if (cycleProgressBar == null) {
            return Set.of();
        }
        return cycleProgressBar.activeBarDisplays();
    }

    private void registerTextAnimations(
            @NotNull Player player,
            @NotNull HologramPage page,
            @NotNull HologramEntity entity
    ) {
        AnimationManager manager = AnimationManager.getInstance();
        int lineIndex = 0;
        for (HologramLine line : page.getLines()) {
            // lineIndex still advances for lines without animation, so it stays aligned with the
            // entity map keys.
            if (!line.hasAnimation()) {
                lineIndex++;
                continue;
            }
            Display displayEntity = entity.asMap().get(lineIndex);
            if (displayEntity instanceof TextDisplay textDisplay) {
                // A name-based UUID built from hologram id, player UUID and line index, so
                // respawning the same line for the same player yields the same id.
                UUID runtimeId = UUID.nameUUIDFromBytes((hologram.getId() + ":" + playerUuid + ":" + lineIndex).getBytes());
                manager.registerTextAnimation(runtimeId, line, textDisplay, player);
            }
            lineIndex++;
        }
    }

    private void applySpawnAnimation(@NotNull Player player) {
        String anim = hologram.getSpawnAnim();
        // Only "BOUNCE" (any case, surrounding whitespace ignored) triggers an entrance animation;
        // null or any other value does nothing.
        if (anim == null || !"BOUNCE".equalsIgnoreCase(anim.strip()) || activeEntities == null) {
            return;
        }
        for (Display display : activeEntities.asMap().values()) {
            if (display.isValid()) {
                // Each valid display bounces toward a copy of its current translation; the
                // completion callback is empty.
                DisplayEntityAnimator.bounceIn(
                        plugin,
                        display,
                        new Vector3f(display.getTransformation().getTranslation()),
                        DisplayEntityAnimator.defaultDurationTicks(),
                        () -> {
                        }
                );
            }
        }
    }
}
