package com.renlaza.speawaysdk.hologram.animation.global;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The loaded global animations and the frame each one shows now. Names are matched ignoring case.
 * Frames move on when the animation manager ticks.
 */
public final class GlobalAnimationRegistry {

    private final Plugin plugin;
    private final Map<String, State> animations = new ConcurrentHashMap<>();

    public GlobalAnimationRegistry(@NotNull Plugin plugin) {
        this.plugin = plugin;
    }

    /** Replaces all animations; names no longer defined are dropped. Frames start at the first. */
    public void load(@NotNull Map<String, GlobalAnimationDefinition> definitions) {
        animations.clear();
        for (GlobalAnimationDefinition definition : definitions.values()) {
            animations.put(definition.name().toLowerCase(Locale.ROOT), new State(definition));
        }
    }

    public int size() {
        return animations.size();
    }

    public void clear() {
        animations.clear();
    }

    public void resetAll() {
        for (State state : animations.values()) {
            state.frame = 0;
            state.ticks = 0;
        }
    }

    /** The current text of the animation, or null when no animation has that name. */
    public @Nullable String currentFrame(@NotNull String name) {
        State state = animations.get(name.toLowerCase(Locale.ROOT));
        return state != null ? state.definition.texts().get(state.frame) : null;
    }

    /** Advances every animation by one tick; true when any of them changed its frame. */
    public boolean tick() {
        boolean changed = false;
        for (State state : animations.values()) {
            if (++state.ticks < state.definition.changeInterval()) {
                continue;
            }
            state.ticks = 0;
            int size = state.definition.texts().size();
            if (size > 1) {
                state.frame = (state.frame + 1) % size;
                changed = true;
            }
        }
        return changed;
    }

    private static final class State {
        private final GlobalAnimationDefinition definition;
        private int frame;
        private long ticks;

        private State(GlobalAnimationDefinition definition) {
            this.definition = definition;
        }
    }
}
