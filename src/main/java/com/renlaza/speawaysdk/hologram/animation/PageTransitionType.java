package com.renlaza.speawaysdk.hologram.animation;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * How one page's lines leave and the next page's lines arrive. The incoming lines start at their
 * home translation plus inStartOffset (and invisible), and the outgoing ones move by the opposite
 * offset; BOUNCE grows the incoming lines from zero scale instead.
 */
public enum PageTransitionType {
    NONE(0f, 0f, 0f, false),
    SLIDE(0.6f, 0f, 0f, false),
    SLIDE_UP(0f, -0.4f, 0f, false),
    FADE(0f, 0f, 0f, false),
    BOUNCE(0f, 0f, 0f, true);

    private final Vector3f inStartOffset;
    private final boolean bounceIn;

    PageTransitionType(float x, float y, float z, boolean bounceIn) {
        this.inStartOffset = new Vector3f(x, y, z);
        this.bounceIn = bounceIn;
    }

    /**
     * Case, surrounding spaces and '-' versus '_' are ignored ("slide-up" is SLIDE_UP).
     *
     * @throws IllegalArgumentException for null, blank or unknown names
     */
    public static @NotNull PageTransitionType parse(@Nullable String name) {
        if (name == null || name.isBlank()) {
            throw new IllegalArgumentException("Unknown page transition: " + name);
        }
        String normalized = name.strip().toUpperCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
        try {
            return valueOf(normalized);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Unknown page transition: " + name);
        }
    }

    /** The constant name for a spelling that parse accepts; throws like parse otherwise. */
    public static @NotNull String canonicalName(@Nullable String name) {
        return parse(name).name();
    }

    public boolean usesBounceIn() {
        return bounceIn;
    }

    public @NotNull Vector3fc inStartOffset() {
        return inStartOffset;
    }
}
