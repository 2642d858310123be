package com.renlaza.speawaysdk.gui;

import org.bukkit.NamespacedKey;

/** The item model of a fully transparent menu item (material {@code INVISIBLE} in menu files). */
public final class InvisibleItem {

    public static final NamespacedKey MODEL_KEY = new NamespacedKey("renlaza", "invisible");

    private InvisibleItem() {
    }
}
