/*
 * A three-row yes/no menu built on the triumph GUI library, with all player interactions disabled.
 * Callers set click handlers and button items through the chained setters, then call open, which
 * places the two buttons in their slots and shows the menu. A click on either button closes the
 * menu for the clicker and then runs the matching handler with that player.
 */
package com.renlaza.speawaysdk.gui.impl;

import com.renlaza.speawaysdk.gui.ConfirmMenu;
import com.renlaza.speawaysdk.lang.Palette;

import dev.triumphteam.gui.guis.BaseGui;
import dev.triumphteam.gui.guis.Gui;
import dev.triumphteam.gui.guis.GuiItem;

import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class TriumphConfirmMenu implements ConfirmMenu {

    /**
     * In a 27-slot, 3-row inventory with rows and columns counted from 0, slot 11 is row 1, column
     * 2, and slot 15 is row 1, column 6, so the two buttons sit on either side of the centre slot
     * 13.
     */
    private static final int CONFIRM_SLOT = 11;
    private static final int CANCEL_SLOT = 15;

    private final BaseGui gui;
    /**
     * Both handlers start as no-ops, so open() works before onConfirm or onCancel is ever called.
     */
    private Consumer<Player> confirmAction = p -> {};
    private Consumer<Player> cancelAction = p -> {};
    private ItemStack confirmItemStack = new ItemStack(Material.GREEN_WOOL);
    private ItemStack cancelItemStack = new ItemStack(Material.RED_WOOL);

    public TriumphConfirmMenu(String title) {
        this.gui = Gui.gui()
                .title(Palette.mini().deserialize(title))
                .rows(3)
                .disableAllInteractions()
                .create();
    }

    @Override
    public void open(Player player) {
        // Buttons are placed again on every open(), so item changes made before a later open()
        // show up. Handlers are read when the click happens, for the player who clicked.
        gui.setItem(CONFIRM_SLOT, new GuiItem(confirmItemStack, event -> {
            // The menu is closed before the handler runs, so a handler that opens another
            // inventory for the player is not shut by this close.
            gui.close(event.getWhoClicked());
            confirmAction.accept((Player) event.getWhoClicked());
        }));
        gui.setItem(CANCEL_SLOT, new GuiItem(cancelItemStack, event -> {
            gui.close(event.getWhoClicked());
            cancelAction.accept((Player) event.getWhoClicked());
        }));
        gui.open(player);
    }

    @Override
    public ConfirmMenu onConfirm(Consumer<Player> confirmAction) {
        this.confirmAction = confirmAction;
        return this;
    }

    @Override
    public ConfirmMenu onCancel(Consumer<Player> cancelAction) {
        this.cancelAction = cancelAction;
        return this;
    }

    @Override
    public ConfirmMenu confirmItem(ItemStack itemStack) {
        this.confirmItemStack = itemStack;
        return this;
    }

    @Override
    public ConfirmMenu cancelItem(ItemStack itemStack) {
        this.cancelItemStack = itemStack;
        return this;
    }
}
