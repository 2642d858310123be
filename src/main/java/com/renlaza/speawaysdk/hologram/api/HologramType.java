package com.renlaza.speawaysdk.hologram.api;

/**
 * Kind of hologram content. Only text holograms exist.
 */
public enum HologramType {
    TEXT
}
