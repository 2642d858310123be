/*
 * Runs a chest-style GUI in which a player rearranges kit items with two left clicks, one to
 * select and one to place, then passes the final slot map to the session's save callback.
 * Per-player state lives in a concurrent map keyed by UUID. open creates it; save, discard or a
 * matching close removes it. The click, drag and close handlers act only when the event's
 * inventory is the one stored for that player, and they return whether they handled the event.
 * While an item is selected, its source slot shows a marked copy and the real item waits in the
 * state until it is placed, cancelled or saved.
 */
package com.renlaza.speawaysdk.kit.impl;

import com.renlaza.speawaysdk.kit.InventoryKitEditor;
import com.renlaza.speawaysdk.kit.InventoryKitEditorSession;
import com.renlaza.speawaysdk.kit.KitContents;
import com.renlaza.speawaysdk.kit.KitPlacementContext;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Default inventory editor.
 *              <p>
 *              Behavior model:
 *              1) Left click picks item (its slot shows a marker with
 *              [Selected] prefix)
 *              2) Left click destination: moves the selected item there
 *              3) Left click cancel icon (slot from session.cancelSlot()):
 *              clears current selection
 *              If selected item is not allowed (or fails allowsPlacement)
 *              for target slot, the click is ignored and the selection is kept.
 *              Other click types inside the editor are cancelled and ignored.
 */
public final class SimpleInventoryKitEditor
        implements
        InventoryKitEditor {

    /**
     * Calling open again for the same player replaces the entry, and the old state is dropped
     * without its onDiscard callback.
     */
    private final Map<UUID, SessionState> sessions = new ConcurrentHashMap<>();

    @Override
    public void open(
            Player player,
            InventoryKitEditorSession session) {
        // Slot -> stack initial content.
        Inventory inventory = Bukkit.createInventory(player, session.size(), session.title());
        for (Map.Entry<Integer, ItemStack> entry : session.initialContents().entrySet()) {
            // Keys below zero and keys at or above the inventory size are skipped, so with size 27
            // a key of 27 is ignored.
            if (entry.getKey() < 0) {
                continue;
            }
            if (entry.getKey() < inventory.getSize()) {
                inventory.setItem(entry.getKey(), entry.getValue());
            }
        }
        // The state is stored before the window opens, so a close event for an earlier editor
        // inventory no longer matches this state in handleClose.
        sessions.put(player.getUniqueId(), new SessionState(session, inventory));
        player.openInventory(inventory);
    }

    @Override
    public boolean isEditing(
            UUID playerId) {
        return sessions.containsKey(playerId);
    }

    @Override
    public boolean handleClick(
            InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return false;
        }

        // Find editing session and make sure click happens in the GUI inventory.
        SessionState state = sessions.get(player.getUniqueId());
        if (state == null) {
            return false;
        }
        if (!event.getInventory().equals(state.inventory)) {
            return false;
        }

        // Clicking outside the window drops the current selection.
        if (event.getClickedInventory() == null) {
            // A click outside the window is only cancelled when something is held; otherwise
            // vanilla handling goes on.
            if (state.heldItem != null) {
                clearHeld(state);
                event.setCancelled(true);
                return true;
            }
            return false;
        }
        // Clicks in the player's own inventory below the GUI are left uncancelled and unhandled.
        if (!event.getClickedInventory().equals(state.inventory)) {
            return false;
        }

        // Every click inside the GUI is cancelled, so vanilla never moves items; all changes below
        // are made through setItem.
        event.setCancelled(true);

        if (event.getClick() != ClickType.LEFT) {
            return true;
        }

        // Left-click cancel icon clears current selected item.
        if (state.session.cancelSlot() != null && event.getSlot() == state.session.cancelSlot()) {
            // The cancel check comes before selection, so the item in the cancel slot can never be
            // picked up.
            if (state.heldItem != null)
                clearHeld(state);
            return true;
        }

        // First click after an empty state behaves as selection.
        if (state.heldItem == null) {
            ItemStack selectedItem = state.inventory.getItem(event.getSlot());
            if (selectedItem != null && selectedItem.getType() != Material.AIR) {
                // heldItem and heldSourceOriginal are separate clones taken before the marker
                // replaces the slot, so they keep the unmarked item.
                state.heldItem = selectedItem.clone();
                state.heldSourceSlot = event.getSlot();
                state.heldSourceOriginal = selectedItem.clone();
                state.inventory.setItem(event.getSlot(), toSelectedMarker(selectedItem));
            }
            return true;
        }

        // Second left click moves the selected item to the destination slot.
        ItemStack selected = state.heldItem.clone();
        // On rejection the selection and the marker in the source slot both stay, so the player
        // can try another slot.
        if (!state.session.allowsItem(selected)) {
            return true;
        }
        if (!state.session.allowsPlacement(new KitPlacementContext(player, event.getSlot(), selected))) {
            return true;
        }
        // Clicking the source slot again puts the unmarked item back and ends the selection.
        if (state.heldSourceSlot != null && state.heldSourceSlot == event.getSlot()) {
            state.inventory.setItem(event.getSlot(), selected);
            clearHeldStateOnly(state);
            return true;
        }
        if (state.heldSourceSlot != null) {
            // Moves replace rather than swap: selecting a sword in slot 0 and clicking slot 5 that
            // holds bread leaves slot 0 empty and slot 5 holding the sword, with the bread no
            // longer in the inventory.
            state.inventory.setItem(state.heldSourceSlot, new ItemStack(Material.AIR));
        }
        state.inventory.setItem(event.getSlot(), selected);
        clearHeldStateOnly(state);

        return true;
    }

    @Override
    public boolean handleDrag(
            InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return false;
        }
        SessionState state = sessions.get(player.getUniqueId());
        if (state == null) {
            return false;
        }
        if (event.getInventory().equals(state.inventory)) {
            // getInventory is the top inventory of the view, so any drag while this editor is open
            // is cancelled, including drags over the player's own slots.
            event.setCancelled(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean handleClose(
            InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) {
            return false;
        }
        SessionState state = sessions.get(player.getUniqueId());
        if (state == null) {
            return false;
        }
        // The two-argument remove succeeds only if the entry still maps to this state. Because
        // save and discard remove the entry before closing, the close event they trigger finds no
        // state, and onDiscard is not run a second time.
        if (!event.getInventory().equals(state.inventory) || !sessions.remove(player.getUniqueId(), state)) {
            return false;
        }
        state.session.onDiscard().accept(player);
        return true;
    }

    @Override
    public void discard(
            Player player) {
        SessionState state = sessions.remove(player.getUniqueId());
        if (state == null) {
            return;
        }
        state.session.onDiscard().accept(player);
        // Closing after the removal means the resulting close event is ignored by handleClose.
        player.closeInventory();
    }

    @Override
    public void save(
            Player player) {
        SessionState state = sessions.remove(player.getUniqueId());
        if (state == null) {
            return;
        }
        // The held item goes back over the marker in its source slot, so the saved map never
        // contains the marked copy.
        if (state.heldItem != null && state.heldSourceSlot != null) {
            state.inventory.setItem(state.heldSourceSlot, state.heldItem.clone());
        }
        Map<Integer, ItemStack> result = new HashMap<>();
        for (int i = 0; i < state.inventory.getSize(); i++) {
            ItemStack stack = state.inventory.getItem(i);
            // Only non-empty slots become keys in the result; an all-empty editor saves an empty
            // map.
            if (stack == null || stack.getType() == Material.AIR) {
                continue;
            }
            result.put(i, stack.clone());
        }
        state.session.onSave().accept(new KitContents(result));
        player.closeInventory();
    }

    private static void clearHeld(
            SessionState state) {
        // Put the original item back into its source slot, then drop the selection.
        if (state.heldSourceSlot != null && state.heldSourceOriginal != null) {
            // The unmarked original overwrites the marker left in the source slot.
            state.inventory.setItem(state.heldSourceSlot, state.heldSourceOriginal.clone());
        }
        clearHeldStateOnly(state);
    }

    private static void clearHeldStateOnly(
            SessionState state) {
        state.heldItem = null;
        state.heldSourceSlot = null;
        state.heldSourceOriginal = null;
    }

    /**
     * Builds the marked copy shown in the source slot: its name gets a [Selected] prefix, and an
     * Unbreaking level-1 enchantment adds a glint while HIDE_ENCHANTS keeps it out of the tooltip.
     * The enchantment is added even when there is no meta.
     */
    private static ItemStack toSelectedMarker(
            ItemStack item) {
        ItemStack clone = item.clone();
        ItemMeta meta = clone.getItemMeta();
        if (meta != null) {
            // Without a display name, the material enum name is used, e.g. DIAMOND_SWORD.
            String original = meta.hasDisplayName() ? meta.getDisplayName() : clone.getType().name();
            meta.setDisplayName("§e[Selected] §f" + original);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            clone.setItemMeta(meta);
        }
        clone.addUnsafeEnchantment(Enchantment.UNBREAKING, 1);
        return clone;
    }

    /**
     * The three held fields are set together on selection and cleared together by
     * clearHeldStateOnly, so they are all null or all set.
     */
    private static final class SessionState {
        private final InventoryKitEditorSession session;
        private final Inventory inventory;
        private ItemStack heldItem;
        private Integer heldSourceSlot;
        private ItemStack heldSourceOriginal;

        private SessionState(
                InventoryKitEditorSession session,
                Inventory inventory) {
            this.session = session;
            this.inventory = inventory;
        }
    }
}
