/*
 * Drives chest menus from a TriumphGuiFactory with StandInPlayer clicks and drags, and checks item
 * layout, handler calls, paging and closing. One StandInServer with UiTestPlugin serves the whole
 * class, started in start and stopped in stop, so each test adds players under names of its own.
 * events is fresh for each test, while the server and its players carry over. A close and its
 * close handler take effect only after server ticks, so the tests tick before checking that the
 * inventory is gone.
 */
package com.renlaza.speawaysdk.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.paper.StandInInventoryView;
import standin.paper.StandInPlayer;
import standin.paper.StandInServer;

/**
 * Chest menus from a plugin's GuiFactory (triumph-gui), clicked by stand-in players. One server for
 * the class: triumph-gui registers its listeners once per JVM, with the first server.
 */
class ChestMenusTest {

    /**
     * Static because the server it roots is shared by all tests in the class.
     */
    @TempDir
    static Path root;
    static StandInServer server;
    static GuiFactory guis;
    /**
     * Not static: JUnit makes a new instance for each test, so the list starts empty every time.
     */
    final List<String> events = new ArrayList<>();

    @BeforeAll
    static void start() {
        server = StandInServer.start(root);
        guis = server.loadPlugin(UiTestPlugin.class).guis;
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    private static Inventory top(StandInPlayer player) {
        // Gives a named failure instead of a NullPointerException when no menu is open.
        assertNotNull(player.getOpenInventory(), player.getName() + " has a menu open");
        return player.getOpenInventory().getTopInventory();
    }

    @Test
    void menuSlotsRunTheirHandlersAndCloseRunsTheCloseHandler() {
        StandInPlayer steve = server.addPlayer("Steve");
        // Three rows give 27 slots; slot 14 has no handler, and the pane from fill ends up in slot
        // 0 while slot 13 keeps its diamond.
        Menu menu = guis.createMenu("<red>Main", 3)
                .slot(13, new ItemStack(Material.DIAMOND), e -> events.add("diamond " + e.getWhoClicked().getName()))
                .slot(14, new ItemStack(Material.PAPER), null)
                .fill(new ItemStack(Material.BLACK_STAINED_GLASS_PANE))
                .onClose(e -> events.add("closed " + e.getPlayer().getName()));
        menu.open(steve);
        assertEquals(27, top(steve).getSize());
        // endsWith, so formatting left in front of Main by the red tag does not matter.
        assertTrue(steve.getOpenInventory().getTitle().endsWith("Main"));
        assertEquals(Material.DIAMOND, top(steve).getItem(13).getType());
        assertEquals(Material.BLACK_STAINED_GLASS_PANE, top(steve).getItem(0).getType());

        // click returns the inventory event, which the menu cancels.
        assertTrue(steve.click(13).isCancelled(), "items cannot be taken");
        // Slot 14 has a null handler and slot 0 holds only the filler, so neither click adds an
        // event.
        steve.click(14);
        steve.click(0);
        // A drag over 12 and 13 is cancelled like a click, and it runs no handler.
        assertTrue(((StandInInventoryView) steve.getOpenInventory()).drag(Set.of(12, 13)).isCancelled());
        assertEquals(List.of("diamond Steve"), events);

        menu.close();
        // The close lands after ticks; only then is the inventory gone and the close handler
        // recorded.
        server.tick(2);
        assertNull(steve.getOpenInventory());
        assertEquals(List.of("diamond Steve", "closed Steve"), events);
    }

    @Test
    void pagedMenuPagesThroughAddedItems() {
        StandInPlayer steve = server.addPlayer("Pager");
        // Two rows give 18 slots; the arrows at 9 and 17 leave 16 for items, so 20 items fill page
        // one and put 4 on page two.
        PaginatedMenu menu = guis.createPaged("Shop", 2);
        menu.previousPageSlot(9, new ItemStack(Material.ARROW)).nextPageSlot(17, new ItemStack(Material.ARROW));
        // Records every page turn; the two turns in this test give two page entries.
        menu.onPageChange(() -> events.add("page"));
        for (int i = 1; i <= 20; i++) {
            int number = i;
            menu.addItem(new ItemStack(Material.PAPER, i), e -> events.add("item " + number));
        }
        menu.open(steve);
        assertEquals(16, menu.currentPageSlots().size());
        assertTrue(menu.hasNextPage());
        assertFalse(menu.hasPreviousPage());

        steve.click(17);
        assertEquals(4, menu.currentPageSlots().size());
        // Page two starts with item 17, whose stack amount is 17.
        assertEquals(17, top(steve).getItem(0).getAmount());
        assertFalse(menu.hasNextPage());
        // Slot 1 of page two holds item 18, so its handler records item 18.
        steve.click(1);
        // Slot 9 is the previous-page arrow, which turns back to page one, where slot 0 again
        // holds item 1.
        steve.click(9);
        assertEquals(1, top(steve).getItem(0).getAmount());
        menu.onClose(e -> events.add("closed"));
        // Changing the title reopens the menu, and that does not fire the close handler registered
        // just before.
        menu.updateTitle("<gold>Shop 2");
        assertTrue(steve.getOpenInventory().getTitle().endsWith("Shop 2"));
        assertEquals(List.of("page", "item 18", "page"), events, "reopening under the new title is no close");
    }

    @Test
    void confirmMenuRunsTheClickersActionAndClosesForThem() {
        StandInPlayer steve = server.addPlayer("Yes");
        StandInPlayer alex = server.addPlayer("No");
        ConfirmMenu confirm = guis.createConfirm("Sure?")
                .onConfirm(p -> events.add("confirm " + p.getName()))
                .onCancel(p -> events.add("cancel " + p.getName()));
        // The same menu is opened for two players, and each keeps a view of his own.
        confirm.open(steve);
        confirm.open(alex);
        assertEquals(Material.GREEN_WOOL, top(steve).getItem(11).getType());

        // Green wool at 11 confirms; after the ticks the menu is closed for Steve only, while Alex
        // still has it open.
        steve.click(11);
        server.tick(2);
        assertNull(steve.getOpenInventory());
        assertNotNull(alex.getOpenInventory());
        // Slot 15 cancels, recording Alex's cancel and closing his view.
        alex.click(15);
        server.tick(2);
        assertNull(alex.getOpenInventory());
        assertEquals(List.of("confirm Yes", "cancel No"), events);
    }
}
