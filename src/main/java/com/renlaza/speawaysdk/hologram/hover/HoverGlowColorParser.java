package com.renlaza.speawaysdk.hologram.hover;

import com.renlaza.speawaysdk.hologram.api.ArgbColor;

import org.bukkit.Color;
import org.jetbrains.annotations.Nullable;

/**
 * Parses the hover glow colour setting: a named colour ("gold") or "#RRGGBB". Null, blank or
 * unknown text gives null, which keeps the default glow colour.
 */
public final class HoverGlowColorParser {

    private HoverGlowColorParser() {
    }

    public static @Nullable Color parse(@Nullable String text) {
        ArgbColor color = ArgbColor.parse(text);
        return color != null ? Color.fromRGB(color.value() & 0xFFFFFF) : null;
    }
}
