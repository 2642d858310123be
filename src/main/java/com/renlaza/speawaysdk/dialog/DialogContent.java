package com.renlaza.speawaysdk.dialog;

import org.bukkit.inventory.ItemStack;

/** One block of a dialog body: MiniMessage text, or an item with a MiniMessage description. */
public sealed interface DialogContent {

    static DialogContent text(String miniMessage) {
        return new Text(miniMessage);
    }

    static DialogContent item(ItemStack item, String description) {
        return new Item(item, description);
    }

    record Text(String miniMessage) implements DialogContent {
    }

    record Item(ItemStack item, String description) implements DialogContent {
    }
}
