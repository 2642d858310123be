package com.renlaza.speawaysdk.hologram.core;

import com.renlaza.speawaysdk.hologram.api.HologramBillboard;

import org.bukkit.entity.TextDisplay;
import org.jetbrains.annotations.NotNull;
import org.joml.AxisAngle4f;

/**
 * Facing rules for display entities. A FIXED hologram faces its transform yaw, tilted by its
 * pitch; every other billboard turns to the viewer, so entity rotation and layout yaw stay 0.
 */
public final class HologramDisplayTransforms {

    private HologramDisplayTransforms() {
    }

    /** The yaw wrapped into [-180, 180). */
    public static float fixedDisplayYaw(float yaw) {
        float wrapped = yaw % 360f;
        if (wrapped >= 180f) {
            wrapped -= 360f;
        } else if (wrapped < -180f) {
            wrapped += 360f;
        }
        return wrapped;
    }

    public static void applyEntityFacing(@NotNull TextDisplay display, @NotNull HologramTransform transform) {
        if (transform.billboard() == HologramBillboard.FIXED) {
            display.setRotation(fixedDisplayYaw(transform.yaw()), 0f);
        } else {
            display.setRotation(0f, 0f);
        }
    }

    /** Pitch tilt about the local X axis for FIXED holograms; identity otherwise. */
    public static @NotNull AxisAngle4f rotationLeft(@NotNull HologramTransform transform) {
        if (transform.billboard() == HologramBillboard.FIXED && transform.pitch() != 0f) {
            return new AxisAngle4f((float) Math.toRadians(transform.pitch()), 1f, 0f, 0f);
        }
        return new AxisAngle4f();
    }

    public static @NotNull AxisAngle4f rotationRight(@NotNull HologramTransform transform) {
        return new AxisAngle4f();
    }

    /** The yaw that local line offsets turn with: the entity yaw of FIXED holograms, else 0. */
    public static float layoutYaw(@NotNull HologramTransform transform) {
        return transform.billboard() == HologramBillboard.FIXED ? fixedDisplayYaw(transform.yaw()) : 0f;
    }
}
