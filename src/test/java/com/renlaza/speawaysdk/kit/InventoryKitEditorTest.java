/*
 * Tests InventoryKitEditor on a StandInServer. Each test opens the same prebuilt session for one
 * player, then drives clicks, drags, closes and a quit, and checks the top inventory's layout
 * along with the save and discard callbacks. The session fixes the rules: stone starts in slot 0
 * and paper in slot 1, slot 8 is the cancel icon, paper fails the category filter, and slot 7
 * fails the placement validator. The layout helpers turn a whole inventory into one slot-to-string
 * map, so a single assertEquals can compare it.
 */
package com.renlaza.speawaysdk.kit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renlaza.speawaysdk.arena.ArenaEngineTest;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.paper.StandInInventoryView;
import standin.paper.StandInPlayer;
import standin.paper.StandInServer;

class InventoryKitEditorTest {

    @TempDir
    Path dir;
    StandInServer server;
    InventoryKitEditor editor;
    StandInPlayer steve;
    /**
     * Collects each KitContents the session hands to onSave. JUnit makes a fresh test instance for
     * every test, so the list starts empty each time.
     */
    final List<KitContents> saved = new ArrayList<>();
    /**
     * Holds the name of each player passed to onDiscard, in order. A repeat entry means a second
     * discard.
     */
    final List<String> discarded = new ArrayList<>();
    InventoryKitEditorSession session;

    @BeforeEach
    void start() {
        server = StandInServer.start(dir);
        // The editor comes from the loaded plugin's kits field, so it is registered with this
        // server's events.
        editor = server.loadPlugin(ArenaEngineTest.UserPlugin.class).kits;
        steve = server.addPlayer("Steve");
        // Paper may not be moved; nothing may go to slot 7; slot 8 is the cancel icon.
        session = new InventoryKitEditorSessionBuilder().title("Kit").size(9)
                .content(0, new ItemStack(Material.STONE)).content(1, new ItemStack(Material.PAPER)).cancelSlot(8)
                .categoryFilter(item -> item.getType() != Material.PAPER)
                .placementValidator(context -> context.slot() != 7)
                .onSave(saved::add).onDiscard(p -> discarded.add(p.getName())).build();
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /** Slot -> material, marked "selected" when the item carries the selection marker's name. */
    static Map<Integer, String> layout(Inventory inventory) {
        Map<Integer, ItemStack> slots = new TreeMap<>();
        // Only occupied slots are kept, so an empty slot is absent from the map rather than mapped
        // to null.
        for (int i = 0; i < inventory.getSize(); i++) if (inventory.getItem(i) != null) slots.put(i, inventory.getItem(i));
        return layout(slots);
    }

    static Map<Integer, String> layout(Map<Integer, ItemStack> slots) {
        Map<Integer, String> out = new TreeMap<>();
        // A display name on the item is taken as the selection marker. For example, a selected
        // stone reads "STONE selected".
        slots.forEach((slot, item) -> out.put(slot, item.getType() + (item.getItemMeta().hasDisplayName() ? " selected" : "")));
        return out;
    }

    @Test
    void leftClicksMoveItemsWithinTheRulesAndSaveHandsOverTheLayout() {
        editor.open(steve, session);
        StandInInventoryView view = (StandInInventoryView) steve.getOpenInventory();
        Inventory top = view.getTopInventory();

        // The first click is cancelled because the editor handles it itself. Clicking a slot
        // selects its item without moving it.
        assertTrue(steve.click(0).isCancelled());
        assertEquals(Map.of(0, "STONE selected", 1, "PAPER"), layout(top));
        // Clicking the cancel slot only drops the selection. The layout itself is unchanged.
        steve.click(8);
        assertEquals(Map.of(0, "STONE", 1, "PAPER"), layout(top));

        steve.click(0);
        // Slot 7 fails the placement validator, so the stone stays in slot 0 and stays selected.
        steve.click(7);
        assertEquals(Map.of(0, "STONE selected", 1, "PAPER"), layout(top));
        // A valid target moves the selected stone from slot 0 to slot 3 and clears the selection.
        steve.click(3);
        assertEquals(Map.of(1, "PAPER", 3, "STONE"), layout(top));

        steve.click(1);
        // Paper fails the category filter, so the move to slot 4 is refused and the paper stays
        // selected in slot 1.
        steve.click(4);
        // Right-clicks and drags are cancelled outright and change nothing in the layout.
        assertTrue(view.click(5, ClickType.RIGHT).isCancelled());
        assertTrue(view.drag(Set.of(5, 6)).isCancelled());
        assertEquals(Map.of(1, "PAPER selected", 3, "STONE"), layout(top));

        editor.save(steve);
        assertEquals(1, saved.size());
        // The saved contents carry the layout without any selection marker.
        assertEquals(Map.of(1, "PAPER", 3, "STONE"), layout(saved.get(0).slots()));
        assertEquals(List.of(), discarded);
        assertNull(steve.getOpenInventory());
        assertFalse(editor.isEditing(steve.getUniqueId()));
    }

    @Test
    void closingOrQuittingDiscardsButClosingTheMenuBelowTheEditorDoesNot() {
        // A plain menu is open first. The close that the editor's opening causes must not count as
        // a discard.
        steve.openInventory(Bukkit.createInventory(null, 9, "Menu"));
        editor.open(steve, session);
        // Opening the editor closed the menu first; the editor keeps its session and its guard.
        assertTrue(editor.isEditing(steve.getUniqueId()));
        assertTrue(steve.click(0).isCancelled());
        assertEquals(List.of(), discarded);

        // Closing the editor itself discards once, under the player's name, and ends editing.
        steve.closeInventory();
        assertEquals(List.of("Steve"), discarded);
        assertFalse(editor.isEditing(steve.getUniqueId()));

        editor.open(steve, session);
        // Quitting with the editor open is a second discard, and nothing is ever saved.
        server.removePlayer(steve);
        assertEquals(List.of("Steve", "Steve"), discarded);
        assertEquals(List.of(), saved);
    }
}
