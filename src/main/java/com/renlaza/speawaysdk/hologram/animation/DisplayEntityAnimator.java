package com.renlaza.speawaysdk.hologram.animation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Display;
import org.bukkit.entity.TextDisplay;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Transformation;
import org.jetbrains.annotations.NotNull;
import org.joml.Vector3f;

/**
 * Moves and scales display entities with client-side interpolation. Pending animation steps are
 * kept per display so they can be cancelled; the resting scale of a display shrunk for a bounce is
 * remembered until it is restored.
 */
public final class DisplayEntityAnimator {

    private static final int DEFAULT_DURATION_TICKS = 10;
    private static final float OVERSHOOT = 1.15f;

    private static final Map<Display, List<BukkitTask>> TASKS = new WeakHashMap<>();
    private static final Map<Display, Float> REST_SCALE = new WeakHashMap<>();

    private DisplayEntityAnimator() {
    }

    public static int defaultDurationTicks() {
        return DEFAULT_DURATION_TICKS;
    }

    /** Jumps to the translation without interpolation, keeping rotation and scale. */
    public static void applyInstantTranslation(@NotNull Display display, @NotNull Vector3f translation) {
        Transformation t = display.getTransformation();
        display.setInterpolationDelay(0);
        display.setInterpolationDuration(0);
        display.setTransformation(new Transformation(new Vector3f(translation), t.getLeftRotation(),
                t.getScale(), t.getRightRotation()));
    }

    /** Interpolates to the translation over the given ticks, keeping rotation and scale. */
    static void moveTo(@NotNull Display display, @NotNull Vector3f translation, int durationTicks) {
        Transformation t = display.getTransformation();
        display.setInterpolationDelay(0);
        display.setInterpolationDuration(Math.max(0, durationTicks));
        display.setTransformation(new Transformation(new Vector3f(translation), t.getLeftRotation(),
                t.getScale(), t.getRightRotation()));
    }

    /** Cancels pending steps of the displays and removes them from the world. */
    public static void cancelAndKill(@NotNull Map<Integer, Display> displays) {
        for (Display display : displays.values()) {
            cancel(display);
            REST_SCALE.remove(display);
            if (display.isValid()) {
                display.remove();
            }
        }
    }

    /**
     * Ends any animation of an incoming line: home translation, resting scale (when it was shrunk)
     * and full text opacity, without interpolation.
     */
    public static void restoreIncomingFinalState(@NotNull Display display, @NotNull Vector3f home) {
        cancel(display);
        if (!display.isValid()) {
            return;
        }
        Transformation t = display.getTransformation();
        Float rest = REST_SCALE.remove(display);
        Vector3f scale = rest != null ? new Vector3f(rest, rest, rest) : new Vector3f(t.getScale());
        display.setInterpolationDelay(0);
        display.setInterpolationDuration(0);
        display.setTransformation(new Transformation(new Vector3f(home), t.getLeftRotation(), scale,
                t.getRightRotation()));
        if (display instanceof TextDisplay text) {
            text.setTextOpacity((byte) -1);
        }
    }

    /** Remembers the scale a display returns to after a bounce from zero scale. */
    static void rememberRestScale(@NotNull Display display, float scale) {
        REST_SCALE.put(display, scale);
    }

    /**
     * Grows the display from zero scale past its resting scale and back, at the home translation,
     * over durationTicks (70% growing, 30% settling), then runs done.
     */
    public static void bounceIn(@NotNull Plugin plugin, @NotNull Display display, @NotNull Vector3f home,
                                int durationTicks, @NotNull Runnable done) {
        cancel(display);
        Transformation start = display.getTransformation();
        float current = start.getScale().y();
        float rest = REST_SCALE.getOrDefault(display, current > 0f ? current : 1f);
        REST_SCALE.put(display, rest);
        int grow = Math.max(1, Math.round(durationTicks * 0.7f));
        int settle = Math.max(1, durationTicks - grow);
        display.setInterpolationDelay(0);
        display.setInterpolationDuration(0);
        display.setTransformation(new Transformation(new Vector3f(home), start.getLeftRotation(),
                new Vector3f(0f, 0f, 0f), start.getRightRotation()));
        if (display instanceof TextDisplay text) {
            text.setTextOpacity((byte) -1);
        }
        schedule(plugin, display, 1L, () -> scaleTo(display, home, rest * OVERSHOOT, grow));
        schedule(plugin, display, 1L + grow, () -> scaleTo(display, home, rest, settle));
        schedule(plugin, display, 1L + grow + settle, () -> {
            REST_SCALE.remove(display);
            done.run();
        });
    }

    private static void scaleTo(Display display, Vector3f home, float scale, int durationTicks) {
        if (!display.isValid()) {
            return;
        }
        Transformation t = display.getTransformation();
        display.setInterpolationDelay(0);
        display.setInterpolationDuration(durationTicks);
        display.setTransformation(new Transformation(new Vector3f(home), t.getLeftRotation(),
                new Vector3f(scale, scale, scale), t.getRightRotation()));
    }

    /** Runs the step later unless the display is cancelled or gone by then. */
    static void schedule(@NotNull Plugin plugin, @NotNull Display display, long delayTicks, @NotNull Runnable step) {
        List<BukkitTask> tasks = TASKS.computeIfAbsent(display, d -> new ArrayList<>());
        BukkitTask[] self = new BukkitTask[1];
        self[0] = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            List<BukkitTask> pending = TASKS.get(display);
            if (pending != null) {
                pending.remove(self[0]);
            }
            if (display.isValid()) {
                step.run();
            }
        }, Math.max(1L, delayTicks));
        tasks.add(self[0]);
    }

    static void cancel(@NotNull Display display) {
        List<BukkitTask> tasks = TASKS.remove(display);
        if (tasks != null) {
            for (BukkitTask task : tasks) {
                task.cancel();
            }
        }
    }
}
