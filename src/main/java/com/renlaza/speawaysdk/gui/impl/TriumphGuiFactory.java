/*
 * Builds each menu type by constructing a fresh triumph-backed wrapper and handing back its
 * interface view; nothing is cached or validated here.
 */
package com.renlaza.speawaysdk.gui.impl;

import com.renlaza.speawaysdk.gui.ConfirmMenu;
import com.renlaza.speawaysdk.gui.GuiFactory;
import com.renlaza.speawaysdk.gui.Menu;
import com.renlaza.speawaysdk.gui.PaginatedMenu;

/** {@link GuiFactory} backed by triumph-gui; each call makes a new menu. */
public final class TriumphGuiFactory implements GuiFactory {

    @Override
    public Menu createMenu(String title, int rows) {
        return new TriumphMenu(title, rows);
    }

    @Override
    public PaginatedMenu createPaged(String title, int rows) {
        return new TriumphPaginatedMenu(title, rows);
    }

    @Override
    public ConfirmMenu createConfirm(String title) {
        return new TriumphConfirmMenu(title);
    }
}
