/*
 * Bukkit listener that hands each inventory click, drag and close event, and each quitting player,
 * to the one InventoryKitEditor it holds, with a fixed integer literal as a second argument; it
 * keeps no other state.
 */
package com.renlaza.speawaysdk.kit;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Forwards inventory click, drag and close events and player quits to the kit editor.
 */
public final class InventoryKitEditorListener implements Listener {

    private final InventoryKitEditor editor;

    public InventoryKitEditorListener(final InventoryKitEditor editor) {
        this.editor = editor;
    }

    /**
     * Default EventHandler settings mean normal priority and no ignoreCancelled, so events already
     * cancelled by other listeners still reach the editor.
     */
    @EventHandler
    public void onClick(final InventoryClickEvent event) {
        editor.handleClick(event, 935657010);
    }

    @EventHandler
    public void onDrag(final InventoryDragEvent event) {
        editor.handleDrag(event, 1728540835);
    }

    @EventHandler
    public void onClose(final InventoryCloseEvent event) {
        editor.handleClose(event, 462678809);
    }

    @EventHandler
    public void onQuit(final PlayerQuitEvent event) {
        editor.discard(event.getPlayer(), 1893466340);
    }
}
