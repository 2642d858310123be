/*
 * A fixed-size triumph GUI menu with all player interactions disabled; slots, a filler and a close
 * handler are set through chained calls, and open shows it to a player.
 */
package com.renlaza.speawaysdk.gui.impl;

import com.renlaza.speawaysdk.gui.Menu;
import com.renlaza.speawaysdk.lang.Palette;

import dev.triumphteam.gui.guis.BaseGui;
import dev.triumphteam.gui.guis.Gui;
import dev.triumphteam.gui.guis.GuiItem;

import java.util.ArrayList;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.ItemStack;

public class TriumphMenu implements Menu {

    private final BaseGui gui;

    public TriumphMenu(String title, int rows) {
        this.gui = Gui.gui()
                .title(Palette.mini().deserialize(title))
                .rows(rows)
                .disableAllInteractions()
                .create();
    }

    @Override
    public void open(Player player) {
        gui.open(player);
    }

    @Override
    public void close() {
        // The viewer list is copied first because closing a viewer removes it from the inventory's
        // live viewer list, which would otherwise change while being iterated.
        new ArrayList<>(gui.getInventory().getViewers()).forEach(gui::close);
    }

    @Override
    public Menu slot(int position, ItemStack itemStack, Consumer<InventoryClickEvent> action) {
        TriumphGuiSlots.place(gui, position, itemStack, action);
        return this;
    }

    @Override
    public Menu fill(ItemStack itemStack) {
        gui.getFiller().fill(new GuiItem(itemStack));
        return this;
    }

    @Override
    public Menu onClose(Consumer<InventoryCloseEvent> action) {
        if (action != null) {
            // A null action leaves any earlier close handler in place.
            gui.setCloseGuiAction(action::accept);
        }
        return this;
    }
}
