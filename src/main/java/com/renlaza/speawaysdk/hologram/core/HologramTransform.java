package com.renlaza.speawaysdk.hologram.core;

import com.renlaza.speawaysdk.hologram.api.HologramBillboard;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.jetbrains.annotations.NotNull;

/**
 * Placement of a hologram: position in a world (by name), facing, uniform scale and billboard.
 */
public record HologramTransform(
        double x,
        double y,
        double z,
        String world,
        float yaw,
        float pitch,
        float scale,
        HologramBillboard billboard) {

    /**
     * A fresh Location each call. Its world is null when no world of that name is loaded.
     */
    public @NotNull Location toLocation() {
        return new Location(Bukkit.getWorld(world), x, y, z, yaw, pitch);
    }

    /**
     * Yaw wrapped into [-180, 180) and pitch clamped to [-90, 90].
     */
    public @NotNull HologramTransform normalizeFacing() {
        float wrapped = yaw % 360f;
        if (wrapped >= 180f) {
            wrapped -= 360f;
        } else if (wrapped < -180f) {
            wrapped += 360f;
        }
        float clamped = Math.max(-90f, Math.min(90f, pitch));
        return new HologramTransform(x, y, z, world, wrapped, clamped, scale, billboard);
    }
}
