package com.renlaza.speawaysdk.gui;

/** Creates chest menus. Titles are MiniMessage; rows 1 to 6. */
public interface GuiFactory {

    Menu createMenu(String title, int rows);

    PaginatedMenu createPaged(String title, int rows);

    ConfirmMenu createConfirm(String title);
}
