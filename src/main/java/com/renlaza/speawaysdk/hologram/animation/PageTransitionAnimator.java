package com.renlaza.speawaysdk.hologram.animation;

import com.renlaza.speawaysdk.hologram.core.HologramTransform;
import com.renlaza.speawaysdk.hologram.core.PlayerHologramView;

import java.util.Map;
import java.util.TreeMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Display;
import org.bukkit.entity.TextDisplay;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.joml.Vector3f;

/**
 * Plays a page transition for one view: the old lines leave one after another (stagger ticks
 * apart) over the duration and are removed, then after the gap the new lines arrive the same way.
 * The view is marked as in transition throughout; finishIncoming runs at the end unless every new
 * line has been removed meanwhile (the view was despawned or replaced).
 */
public final class PageTransitionAnimator {

    private PageTransitionAnimator() {
    }

    public static void transition(
            @NotNull PlayerHologramView view,
            @NotNull Map<Integer, Display> from,
            @NotNull Map<Integer, Vector3f> home,
            @NotNull Map<Integer, Display> to,
            @NotNull HologramTransform transform,
            @NotNull String anim,
            int durationTicks,
            int gapTicks,
            int staggerTicks,
            @NotNull Plugin plugin,
            @NotNull Runnable finishIncoming) {
        PageTransitionType type;
        try {
            type = PageTransitionType.parse(anim);
        } catch (IllegalArgumentException e) {
            type = PageTransitionType.NONE;
        }
        int duration = Math.max(1, durationTicks);
        int gap = Math.max(0, gapTicks);
        int stagger = Math.max(0, staggerTicks);
        view.markTransitionStarted();

        // Outgoing lines, in line order.
        Map<Integer, Display> outgoing = new TreeMap<>(from);
        Vector3f outOffset = new Vector3f(type.inStartOffset()).negate();
        int step = 0;
        for (Display display : outgoing.values()) {
            long delay = (long) step++ * stagger;
            Runnable leave = () -> {
                if (!display.isValid()) {
                    return;
                }
                DisplayEntityAnimator.moveTo(display,
                        new Vector3f(display.getTransformation().getTranslation()).add(outOffset), duration);
                if (display instanceof TextDisplay text) {
                    text.setTextOpacity((byte) 0);
                }
            };
            if (delay == 0L) {
                leave.run();
            } else {
                DisplayEntityAnimator.schedule(plugin, display, delay, leave);
            }
        }
        long outEnd = (long) Math.max(0, outgoing.size() - 1) * stagger + duration;
        Bukkit.getScheduler().runTaskLater(plugin, () -> DisplayEntityAnimator.cancelAndKill(outgoing), outEnd);

        // Incoming lines start after the outgoing ones are gone and the gap has passed.
        Map<Integer, Display> incoming = new TreeMap<>(to);
        long inStart = outEnd + gap;
        step = 0;
        for (Map.Entry<Integer, Display> entry : incoming.entrySet()) {
            Display display = entry.getValue();
            Vector3f target = home.getOrDefault(entry.getKey(), new Vector3f(display.getTransformation().getTranslation()));
            long delay = inStart + (long) step++ * stagger;
            if (type.usesBounceIn()) {
                DisplayEntityAnimator.rememberRestScale(display, transform.scale());
                DisplayEntityAnimator.schedule(plugin, display, delay,
                        () -> DisplayEntityAnimator.bounceIn(plugin, display, target, duration, () -> {
                        }));
            } else {
                DisplayEntityAnimator.schedule(plugin, display, delay, () -> {
                    DisplayEntityAnimator.moveTo(display, target, duration);
                    if (display instanceof TextDisplay text) {
                        text.setTextOpacity((byte) -1);
                    }
                });
            }
        }
        long inEnd = inStart + (long) Math.max(0, incoming.size() - 1) * stagger + duration + 1L;
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (incoming.values().stream().noneMatch(Display::isValid)) {
                return;
            }
            // Marked complete first: finishing reports the page as displayed, which may start the
            // cycle bar, and the bar refuses to start during a transition.
            view.markTransitionComplete();
            finishIncoming.run();
        }, Math.max(1L, inEnd));
    }
}
