package com.renlaza.speawaysdk.hologram.core;

import org.jetbrains.annotations.NotNull;
import org.joml.Vector3f;

/**
 * Turns local hologram offsets into world offsets.
 */
public final class HologramPlacement {

    private HologramPlacement() {
    }

    /**
     * Rotates (localX, y, localZ) about the Y axis by a Minecraft yaw, for which local +Z is the
     * facing direction (-sin yaw, 0, cos yaw). Yaw 90 turns local +X into (0, 0, 1) and local +Z
     * into (-1, 0, 0).
     */
    public static @NotNull Vector3f rotateLocalOffset(float localX, float y, float localZ, float yaw) {
        double rad = Math.toRadians(yaw);
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        return new Vector3f(localX * cos - localZ * sin, y, localX * sin + localZ * cos);
    }
}
