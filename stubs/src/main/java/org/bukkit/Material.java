// Stand-in for the Paper API type org.bukkit.Material: only the constants the project (and XSeries) use; add more as callers need them.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR,
    STONE,
    PAPER,
    GREEN_WOOL,
    RED_WOOL,
    PLAYER_HEAD,
    DIAMOND,
    ARROW,
    BLACK_STAINED_GLASS_PANE;

    private final NamespacedKey key = NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));

    public NamespacedKey getKey() {
        return key;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public int getMaxStackSize() {
        return this == AIR ? 0 : 64;
    }

    /** By enum name or "minecraft:" id, ignoring case, spaces and dashes as underscores; null when unknown. */
    public static Material matchMaterial(String name) {
        if (name == null) {
            return null;
        }
        String filtered = name.trim();
        if (filtered.toLowerCase(Locale.ROOT).startsWith(NamespacedKey.MINECRAFT + ":")) {
            filtered = filtered.substring(NamespacedKey.MINECRAFT.length() + 1);
        }
        filtered = filtered.toUpperCase(Locale.ROOT).replaceAll("\\s+", "_").replace('-', '_');
        try {
            return valueOf(filtered);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
