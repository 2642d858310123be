package com.renlaza.speawaysdk.gui;

import java.util.Set;
import java.util.function.Consumer;

import org.bukkit.inventory.ItemStack;
import org.bukkit.event.inventory.InventoryClickEvent;

/** A menu whose added items are spread over pages; static slots stay on every page. */
public interface PaginatedMenu extends Menu {

    PaginatedMenu addItem(ItemStack itemStack, Consumer<InventoryClickEvent> action);

    /** Items per page. */
    PaginatedMenu pageSize(int size);

    /** A button that moves to the next page. */
    PaginatedMenu nextPageSlot(int position, ItemStack itemStack);

    PaginatedMenu previousPageSlot(int position, ItemStack itemStack);

    /** Replaces the item shown in a slot of the current page. */
    void updatePageItem(int slot, ItemStack itemStack, Consumer<InventoryClickEvent> action);

    /** Slots holding items of the current page. */
    Set<Integer> currentPageSlots();

    void refreshPage();

    boolean hasNextPage();

    boolean hasPreviousPage();

    PaginatedMenu goToNextPage();

    PaginatedMenu goToPreviousPage();

    PaginatedMenu onPageChange(Runnable listener);

    /** New title (MiniMessage) for the open views. */
    PaginatedMenu updateTitle(String title);
}
