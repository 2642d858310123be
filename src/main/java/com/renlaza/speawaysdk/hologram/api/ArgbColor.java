package com.renlaza.speawaysdk.hologram.api;

import java.util.Locale;

import net.kyori.adventure.text.format.NamedTextColor;
import org.jetbrains.annotations.Nullable;

/**
 * A colour as one ARGB int. An alpha of 0 means "no alpha given".
 */
public record ArgbColor(int value) {

    /**
     * Parses "#RRGGBB", "#AARRGGBB" (also with a 0x prefix) or a named colour such as "red".
     * Returns null for null, blank or unknown text.
     */
    public static @Nullable ArgbColor parse(@Nullable String text) {
        if (text == null || text.isBlank()) {
            return null;
        }
        String s = text.strip().toLowerCase(Locale.ROOT);
        NamedTextColor named = NamedTextColor.NAMES.value(s);
        if (named != null) {
            return new ArgbColor(named.value());
        }
        if (s.startsWith("#")) {
            s = s.substring(1);
        } else if (s.startsWith("0x")) {
            s = s.substring(2);
        }
        if (s.length() != 6 && s.length() != 8) {
            return null;
        }
        try {
            return new ArgbColor((int) Long.parseLong(s, 16));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
