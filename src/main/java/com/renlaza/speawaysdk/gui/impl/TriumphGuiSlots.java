package com.renlaza.speawaysdk.gui.impl;

import dev.triumphteam.gui.guis.BaseGui;
import dev.triumphteam.gui.guis.GuiItem;

import java.util.function.Consumer;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/** Places slot items on triumph GUIs. */
final class TriumphGuiSlots {

    private TriumphGuiSlots() {
    }

    /** A null item empties the slot; a null action makes a click do nothing. */
    static void place(BaseGui gui, int position, ItemStack item, Consumer<InventoryClickEvent> action) {
        if (item == null) {
            gui.removeItem(position);
            return;
        }
        gui.setItem(position, new GuiItem(item, action == null ? event -> { } : action::accept));
    }
}
