/*
 * A paged menu over triumph's paginated GUI. addItem feeds page content that the library spreads
 * over pages, while slot, nextPageSlot and previousPageSlot put items at fixed positions. Page
 * moves go through goToNextPage and goToPreviousPage, which then run the single page-change
 * listener, so a caller can rebuild the shown page with currentPageSlots, updatePageItem and
 * refreshPage. Interactions are disabled and fill is refused.
 */
package com.renlaza.speawaysdk.gui.impl;

import com.renlaza.speawaysdk.gui.Menu;
import com.renlaza.speawaysdk.gui.PaginatedMenu;
import com.renlaza.speawaysdk.lang.Palette;

import dev.triumphteam.gui.guis.Gui;
import dev.triumphteam.gui.guis.GuiItem;
import dev.triumphteam.gui.guis.PaginatedGui;

import java.util.ArrayList;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.ItemStack;

public class TriumphPaginatedMenu implements PaginatedMenu {

    private final PaginatedGui gui;
    private Runnable pageChangeListener = () -> {};

    public TriumphPaginatedMenu(String title, int rows) {
        this.gui = Gui.paginated()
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
        new ArrayList<>(gui.getInventory().getViewers()).forEach(gui::close);
    }

    @Override
    public Menu slot(int position, ItemStack itemStack, Consumer<InventoryClickEvent> action) {
        TriumphGuiSlots.place(gui, position, itemStack, action);
        return this;
    }

    @Override
    public Menu fill(ItemStack itemStack) {
        throw new UnsupportedOperationException(
                "fill() is not supported on paginated menus. Use slot() for static items instead.");
    }

    @Override
    public PaginatedMenu addItem(ItemStack itemStack, Consumer<InventoryClickEvent> action) {
        // The lambda adapts the caller's Consumer to triumph's click action type; each call
        // appends one item to the page content.
        gui.addItem(new GuiItem(itemStack, event -> action.accept(event)));
        return this;
    }

    @Override
    public PaginatedMenu pageSize(int size) {
        gui.setPageSize(size);
        return this;
    }

    @Override
    public PaginatedMenu nextPageSlot(int position, ItemStack itemStack) {
        // The arrow click goes through goToNextPage rather than gui.next(), so the page-change
        // listener also runs for clicks.
        gui.setItem(position, new GuiItem(itemStack, event -> goToNextPage()));
        return this;
    }

    @Override
    public PaginatedMenu previousPageSlot(int position, ItemStack itemStack) {
        gui.setItem(position, new GuiItem(itemStack, event -> goToPreviousPage()));
        return this;
    }

    @Override
    public Menu onClose(Consumer<InventoryCloseEvent> action) {
        if (action != null) {
            gui.setCloseGuiAction(action::accept);
        }
        return this;
    }

    @Override
    public void updatePageItem(int slot, ItemStack itemStack, Consumer<InventoryClickEvent> action) {
        // The slot is meant to come from currentPageSlots, so only an item on the page now shown
        // is replaced.
        gui.updatePageItem(slot, new GuiItem(itemStack, event -> action.accept(event)));
    }

    @Override
    public Set<Integer> currentPageSlots() {
        // Keys are the slot indexes of the items on the page now shown, for use with
        // updatePageItem. triumph keeps the slots of earlier pages in its map after next/previous,
        // so only slots that still hold an item count.
        return gui.getCurrentPageItems().keySet().stream()
                .filter(slot -> gui.getInventory().getItem(slot) != null)
                .collect(Collectors.toUnmodifiableSet());
    }

    @Override
    public void refreshPage() {
        gui.update();
    }

    @Override
    public boolean hasNextPage() {
        // Page numbers start at 1: with 3 pages, pages 1 and 2 have a next page and page 3 does
        // not.
        return gui.getCurrentPageNum() < gui.getPagesNum();
    }

    @Override
    public boolean hasPreviousPage() {
        return gui.getCurrentPageNum() > 1;
    }

    @Override
    public PaginatedMenu goToNextPage() {
        gui.next();
        // The listener runs after the move, so it sees the new page, and it runs on every call
        // whether or not a next page existed; check hasNextPage first where that matters.
        pageChangeListener.run();
        return this;
    }

    @Override
    public PaginatedMenu goToPreviousPage() {
        gui.previous();
        pageChangeListener.run();
        return this;
    }

    @Override
    public PaginatedMenu onPageChange(Runnable listener) {
        // A null listener becomes a no-op, so the page methods can run it without a check.
        this.pageChangeListener = listener != null ? listener : () -> {};
        return this;
    }

    @Override
    public PaginatedMenu updateTitle(String title) {
        // The title is parsed with Palette.mini(), then written as a legacy section-sign string
        // because this triumph call takes a plain String.
        String legacy = LegacyComponentSerializer.legacySection()
                .serialize(Palette.mini().deserialize(title));
        gui.updateTitle(legacy);
        return this;
    }
}
