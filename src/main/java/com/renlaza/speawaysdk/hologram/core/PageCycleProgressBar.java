/*
 * Drives one viewer's page countdown at a time. start picks a line of the current page, takes that
 * line's text display from the given stack and replaces its text with a twelve-segment bar. A
 * one-tick timer then fills the bar and runs the completion callback when time is up. stop
 * restores the line's normal text for that viewer and runs before each new start and before the
 * callback. The other members let the caller hide the bar from other players and keep it out of
 * orphan cleanup.
 */
package com.renlaza.speawaysdk.hologram.core;

import com.renlaza.speawaysdk.hologram.api.HologramLine;
import com.renlaza.speawaysdk.hologram.api.HologramPage;
import com.renlaza.speawaysdk.hologram.impl.HologramImpl;
import com.renlaza.speawaysdk.hologram.placeholder.PlaceholderResolver;

import java.util.HashSet;
import java.util.Set;

import net.kyori.adventure.text.minimessage.MiniMessage;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Display;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Page auto-cycle with a progress bar: while it runs, the configured line of the viewer's stack
 * shows a bar that fills over the hologram's auto-cycle time, then the completion callback runs.
 * Time is counted in server ticks (50 ms each).
 */
public final class PageCycleProgressBar {

    /**
     * Each segment stands for one twelfth of the cycle time.
     */
    private static final int SEGMENTS = 12;
    private static final String SEGMENT = "\u25A0";

    private final Plugin plugin;
    private final PlaceholderResolver placeholders;
    private final HologramEntityTags tags;

    private BukkitTask task;
    /**
     * Set by start and kept after stop, so stop and hideFromOthers use the last owner.
     */
    private Player owner;
    private HologramImpl hologram;
    private HologramLine barLine;
    private TextDisplay barDisplay;
    private int elapsedTicks;
    /**
     * Starts at 1 so that currentProgress never divides by zero before the first start.
     */
    private int totalTicks = 1;

    public PageCycleProgressBar(@NotNull Plugin plugin, @NotNull PlaceholderResolver placeholders,
                                @NotNull HologramEntityTags tags) {
        this.plugin = plugin;
        this.placeholders = placeholders;
        this.tags = tags;
    }

    /**
     * Removes leftover bar-looking text displays near the location, except this stack's own lines
     * and the displays in keep.
     */
    public static void removeLegacyOrphanBars(@NotNull Plugin plugin, @NotNull Player player,
                                              @NotNull HologramEntity entity, @NotNull Location location,
                                              @NotNull Set<Display> keep) {
        // A copy, so keep itself is left unchanged. Adding the stack's own lines means only
        // displays outside this stack and outside keep, within 12 blocks, are purged.
        Set<Display> protectedDisplays = new HashSet<>(keep);
        protectedDisplays.addAll(entity.asMap().values());
        HologramEntityCleanup.purgeLegacySliderBarsNear(location, 12.0, protectedDisplays);
    }

    /**
     * The configured 0-based line when the page has it, else the last line; -1 for an empty page.
     */
    public static int resolveLineIndex(@NotNull HologramPage page, int configuredIndex) {
        int size = page.getLines().size();
        if (size == 0) {
            return -1;
        }
        // A configured 5 on a 3-line page gives 2, the last line; -3 also gives 2; 1 gives 1.
        return configuredIndex >= 0 && configuredIndex < size ? configuredIndex : size - 1;
    }

    public void start(@NotNull Player player, @NotNull HologramImpl hologram, @NotNull HologramEntity entity,
                      int lineIndex, @NotNull Runnable onComplete) {
        // Ends any running bar first, so its line gets its text back before a new line is taken
        // over.
        stop();
        this.owner = player;
        this.hologram = hologram;
        HologramPage page = hologram.getPage(hologram.getCurrentPage(player));
        int resolved = resolveLineIndex(page, lineIndex);
        this.barLine = resolved >= 0 ? page.getLine(resolved) : null;
        // Null when the stack has no text display at that index. The timer still runs and the
        // callback still fires, only nothing is drawn.
        this.barDisplay = resolved >= 0 && entity.asMap().get(resolved) instanceof TextDisplay text ? text : null;
        this.elapsedTicks = 0;
        // Rounded up to ticks, at least 1: 5000 ms gives (5000+49)/50 = 100 ticks.
        this.totalTicks = (int) Math.max(1L, (hologram.getPageAutoCycleMs() + 49L) / 50L);
        refreshBarText(0f);
        task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            elapsedTicks++;
            // With totalTicks 1, the callback runs on the first timer tick.
            if (elapsedTicks >= totalTicks) {
                // stop runs before onComplete, so the line text is back and isActive is false when
                // the callback, which may start a new bar, runs.
                stop();
                onComplete.run();
                return;
            }
            refreshBarText(currentProgress());
        }, 1L, 1L);
    }

    public boolean isActive() {
        return task != null;
    }

    /** Cancels the timer and gives the bar line its normal text back. */
    public void stop() {
        // Does nothing when no timer is running, so repeated calls do not render the line again.
        if (task == null) {
            return;
        }
        task.cancel();
        task = null;
        // The text is restored only while the display exists and the owner is online.
        if (barDisplay != null && barDisplay.isValid() && barLine != null && owner.isOnline()) {
            // Shows the animation's current frame when the line has one, else the raw content,
            // with placeholders resolved for the owner.
            String content = barLine.hasAnimation() && barLine.getAnimation() != null
                    ? barLine.getAnimation().getCurrentText()
                    : barLine.getRawContent();
            barDisplay.text(placeholders.resolve(content, owner, hologram.placeholderContext(owner)));
        }
    }

    public void hideFromOthers(@NotNull Player other) {
        // barDisplay is not cleared by stop, so this still hides the last bar display after stop.
        // The owner is never hidden from their own bar.
        if (barDisplay != null && barDisplay.isValid() && owner != null
                && !other.getUniqueId().equals(owner.getUniqueId())) {
            other.hideEntity(plugin, barDisplay);
        }
    }

    public @NotNull Set<Display> activeBarDisplays() {
        return isActive() && barDisplay != null ? Set.of(barDisplay) : Set.of();
    }

    /** Draws the bar with round(progress * 12) of 12 segments filled; progress is 0..1. */
    public void refreshBarText(float progress) {
        if (barDisplay == null || !barDisplay.isValid()) {
            return;
        }
        // Progress is clamped to 0..1 first: 0.5 fills 6 segments, and 0.04 gives 0.48, which
        // rounds to 0.
        int filled = Math.round(Math.max(0f, Math.min(1f, progress)) * SEGMENTS);
        barDisplay.text(MiniMessage.miniMessage().deserialize(
                "<green>" + SEGMENT.repeat(filled) + "</green><dark_gray>" + SEGMENT.repeat(SEGMENTS - filled)));
    }

    public float currentProgress() {
        // Thirty of 100 ticks give 0.3.
        return Math.min(1f, elapsedTicks / (float) totalTicks);
    }

    /**
     * Package-private access to the display, which stays set after stop until the next start.
     */
    @Nullable
    TextDisplay barDisplay() {
        return barDisplay;
    }
}
