package com.renlaza.speawaysdk.hologram.api;

import java.util.Locale;

import org.bukkit.entity.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How a hologram's lines turn towards the viewer.
 */
public enum HologramBillboard {
    FIXED,
    VERTICAL,
    HORIZONTAL,
    CENTER;

    /** Lenient: case and surrounding spaces are ignored, and unknown or null text gives CENTER. */
    public static @NotNull HologramBillboard fromString(@Nullable String text) {
        if (text == null) {
            return CENTER;
        }
        try {
            return valueOf(text.strip().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return CENTER;
        }
    }

    public @NotNull Display.Billboard bukkit() {
        return Display.Billboard.valueOf(name());
    }
}
