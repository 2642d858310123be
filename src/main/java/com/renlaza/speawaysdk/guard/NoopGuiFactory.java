/*
 * Supplies GUI factory results that accept every configuration call and never display anything.
 * Each create method hands back a stateless shared singleton, and every builder call on those
 * returns the same object, so fluent chains complete without doing work.
 */
package com.renlaza.speawaysdk.guard;

import com.renlaza.speawaysdk.gui.ConfirmMenu;
import com.renlaza.speawaysdk.gui.GuiFactory;
import com.renlaza.speawaysdk.gui.Menu;
import com.renlaza.speawaysdk.gui.PaginatedMenu;

import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** {@link GuiFactory} returning inert GUI components. */
final class NoopGuiFactory implements GuiFactory {

    /**
     * Single shared instance; the private constructor stops any other from being created.
     */
    static final NoopGuiFactory INSTANCE = new NoopGuiFactory();

    private NoopGuiFactory() {}

    /**
     * Plain and paged requests both get the same NoopMenu singleton, so title and rows are ignored
     * and no per-menu state exists.
     */
    @Override public Menu createMenu(String title, int rows) { return NoopMenu.INSTANCE; }
    @Override public PaginatedMenu createPaged(String title, int rows) { return NoopMenu.INSTANCE; }
    @Override public ConfirmMenu createConfirm(String title) { return NoopConfirmMenu.INSTANCE; }

    private static final class NoopConfirmMenu implements ConfirmMenu {
        static final NoopConfirmMenu INSTANCE = new NoopConfirmMenu();
        private NoopConfirmMenu() {}
        @Override public ConfirmMenu onConfirm(Consumer<Player> action) { return this; }
        @Override public ConfirmMenu onCancel(Consumer<Player> action) { return this; }
        @Override public ConfirmMenu confirmItem(ItemStack item) { return this; }
        @Override public ConfirmMenu cancelItem(ItemStack item) { return this; }
        /**
         * Opening shows nothing, and the confirm and cancel consumers were discarded earlier, so
         * neither action ever runs.
         */
        @Override public void open(Player player) { /* inert */ }
    }
}
