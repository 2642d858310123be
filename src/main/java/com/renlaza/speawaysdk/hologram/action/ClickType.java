package com.renlaza.speawaysdk.hologram.action;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Which click runs an action list. Sneaking turns a click into its SHIFT_ variant.
 */
public enum ClickType {
    LEFT,
    RIGHT,
    SHIFT_LEFT,
    SHIFT_RIGHT;

    public static @NotNull ClickType of(boolean left, boolean sneaking) {
        if (left) {
            return sneaking ? SHIFT_LEFT : LEFT;
        }
        return sneaking ? SHIFT_RIGHT : RIGHT;
    }

    /**
     * Lenient and never null: case, '-' or spaces and a "_CLICK" suffix are ignored
     * ("shift-left" and "LEFT_CLICK" both parse); unknown or null text gives RIGHT.
     */
    public static @NotNull ClickType fromString(@Nullable String text) {
        if (text == null) {
            return RIGHT;
        }
        String normalized = text.strip().toUpperCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
        if (normalized.endsWith("_CLICK")) {
            normalized = normalized.substring(0, normalized.length() - "_CLICK".length());
        }
        try {
            return valueOf(normalized);
        } catch (IllegalArgumentException e) {
            return RIGHT;
        }
    }
}
