/*
 * Stands in for both a plain and a paginated menu with one stateless singleton. Setters ignore
 * their arguments and return the same instance so fluent chains finish, while queries describe a
 * menu with no slots and no further pages.
 */
package com.renlaza.speawaysdk.guard;

import com.renlaza.speawaysdk.gui.Menu;
import com.renlaza.speawaysdk.gui.PaginatedMenu;

import java.util.Set;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.ItemStack;

/** {@link Menu}/{@link PaginatedMenu} returning inert components. */
final class NoopMenu implements Menu, PaginatedMenu {

    /**
     * Shared by every caller because the class holds no fields; it is returned through both the
     * Menu and PaginatedMenu interfaces.
     */
    static final NoopMenu INSTANCE = new NoopMenu();

    private NoopMenu() {}

    /**
     * Slot, item and click handler are discarded, so click callbacks registered here are never
     * invoked.
     */
    @Override public Menu slot(int slot, ItemStack item, Consumer<InventoryClickEvent> onClick) { return this; }
    @Override public Menu fill(ItemStack item) { return this; }
    /**
     * The close handler is dropped as well, so cleanup code passed here never runs.
     */
    @Override public Menu onClose(Consumer<InventoryCloseEvent> action) { return this; }
    @Override public void open(Player player) { /* inert */ }
    @Override public void close() { /* inert */ }
    @Override public PaginatedMenu addItem(ItemStack item, Consumer<InventoryClickEvent> onClick) { return this; }
    @Override public PaginatedMenu nextPageSlot(int slot, ItemStack item) { return this; }
    @Override public PaginatedMenu previousPageSlot(int slot, ItemStack item) { return this; }
    @Override public PaginatedMenu pageSize(int size) { return this; }
    @Override public void updatePageItem(int index, ItemStack item, Consumer<InventoryClickEvent> onClick) { /* inert */ }
    /**
     * Set.of() gives an empty unmodifiable set, so callers that try to add to it get
     * UnsupportedOperationException.
     */
    @Override public Set<Integer> currentPageSlots() { return Set.of(); }
    @Override public void refreshPage() { /* inert */ }
    /**
     * Both page checks answer false, so navigation logic treats the menu as a single page.
     */
    @Override public boolean hasNextPage() { return false; }
    @Override public boolean hasPreviousPage() { return false; }
    /**
     * Returns the same instance without moving pages or firing any onPageChange action.
     */
    @Override public PaginatedMenu goToNextPage() { return this; }
    @Override public PaginatedMenu goToPreviousPage() { return this; }
    @Override public PaginatedMenu onPageChange(Runnable action) { return this; }
    @Override public PaginatedMenu updateTitle(String newTitle) { return this; }

}
