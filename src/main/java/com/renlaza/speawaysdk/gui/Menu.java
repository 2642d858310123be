package com.renlaza.speawaysdk.gui;

import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.ItemStack;

/** A chest menu. Slots count from 0 (row * 9 + column); players cannot take or move its items. */
public interface Menu {

    void open(Player player);

    /** Closes the menu for everyone viewing it. */
    void close();

    /** Places an item whose click runs {@code action} (null: a click does nothing). */
    Menu slot(int position, ItemStack itemStack, Consumer<InventoryClickEvent> action);

    /** Puts the item into every empty slot. */
    Menu fill(ItemStack itemStack);

    Menu onClose(Consumer<InventoryCloseEvent> action);
}
