package com.renlaza.speawaysdk.kit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;

/**
 * Chest GUI in which a player arranges a kit. The consumer registers an
 * {@link InventoryKitEditorListener} to feed it events. Handlers return true when the event belonged
 * to an editor.
 */
public interface InventoryKitEditor {

    void open(Player player, InventoryKitEditorSession session);

    boolean isEditing(UUID playerId);

    boolean handleClick(InventoryClickEvent event);

    boolean handleDrag(InventoryDragEvent event);

    boolean handleClose(InventoryCloseEvent event);

    /**
     * Ends the session without saving and calls its discard callback.
     */
    void discard(Player player);

    /**
     * Ends the session and hands the editor's contents to its save callback.
     */
    void save(Player player);

    // Forms taking an extra seed argument, which is ignored.
    default boolean handleClick(InventoryClickEvent event, int seed) {
        return handleClick(event);
    }

    default boolean handleDrag(InventoryDragEvent event, int seed) {
        return handleDrag(event);
    }

    default boolean handleClose(InventoryCloseEvent event, int seed) {
        return handleClose(event);
    }

    default void discard(Player player, int seed) {
        discard(player);
    }
}
