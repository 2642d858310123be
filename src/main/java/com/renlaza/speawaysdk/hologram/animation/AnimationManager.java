package com.renlaza.speawaysdk.hologram.animation;

import com.renlaza.speawaysdk.hologram.animation.global.GlobalAnimationRegistry;
import com.renlaza.speawaysdk.hologram.api.HologramLine;
import com.renlaza.speawaysdk.hologram.api.LineAnimation;
import com.renlaza.speawaysdk.hologram.impl.HologramRegistryImpl;
import com.renlaza.speawaysdk.hologram.placeholder.PlaceholderResolver;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Display;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;

/**
 * Runs every text animation: per-line frame animations (one frame every FRAME_TICKS, shared by all
 * viewers of the line) and the global animations of animations.yml. Lines may be registered before
 * start(); they only move while the manager runs.
 */
public final class AnimationManager {

    /** Ticks each frame of a line animation stays up. */
    public static final int FRAME_TICKS = 10;

    private static final AnimationManager INSTANCE = new AnimationManager();

    private final Map<UUID, Registration> registrations = new ConcurrentHashMap<>();
    private PlaceholderResolver placeholders;
    private GlobalAnimationRegistry globalAnimations;
    private HologramRegistryImpl registry;
    private BukkitTask task;
    private long tick;

    private AnimationManager() {
    }

    public static @NotNull AnimationManager getInstance() {
        return INSTANCE;
    }

    public void start(@NotNull Plugin plugin, @NotNull PlaceholderResolver placeholders,
                      @NotNull GlobalAnimationRegistry globalAnimations, @NotNull HologramRegistryImpl registry) {
        stop();
        this.placeholders = placeholders;
        this.globalAnimations = globalAnimations;
        this.registry = registry;
        this.task = Bukkit.getScheduler().runTaskTimer(plugin, this::tick, 1L, 1L);
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        registrations.clear();
        placeholders = null;
        globalAnimations = null;
        registry = null;
    }

    /** Re-registering the same runtime id replaces the earlier display. */
    public void registerTextAnimation(@NotNull UUID runtimeId, @NotNull HologramLine line,
                                      @NotNull TextDisplay display, @NotNull Player player) {
        registrations.put(runtimeId, new Registration(line, display, player.getUniqueId()));
    }

    /** Drops every line animation registered for the viewer, on all holograms. */
    public void cancelForViewer(@NotNull UUID playerUuid) {
        registrations.values().removeIf(registration -> registration.viewer().equals(playerUuid));
    }

    /** Drops the line animations drawn on these displays. */
    public void cancelForDisplays(@NotNull Collection<? extends Display> displays) {
        registrations.values().removeIf(registration -> displays.contains(registration.display()));
    }

    private void tick() {
        tick++;
        if (globalAnimations != null && globalAnimations.tick() && registry != null) {
            registry.refreshGlobalAnimationViews();
        }
        if (tick % FRAME_TICKS != 0 || placeholders == null) {
            return;
        }
        // Each shared line animation advances once per frame, however many viewers it has.
        Set<LineAnimation> advanced = Collections.newSetFromMap(new IdentityHashMap<>());
        Iterator<Registration> it = registrations.values().iterator();
        while (it.hasNext()) {
            Registration registration = it.next();
            Player player = Bukkit.getPlayer(registration.viewer());
            LineAnimation animation = registration.line().getAnimation();
            if (player == null || !registration.display().isValid() || animation == null) {
                it.remove();
                continue;
            }
            if (advanced.add(animation)) {
                animation.advance();
            }
            registration.display().text(placeholders.resolve(animation.getCurrentText(), player, null));
        }
    }

    private record Registration(HologramLine line, TextDisplay display, UUID viewer) {
    }
}
