package com.renlaza.speawaysdk.dialog;

import com.renlaza.speawaysdk.dialog.impl.PaperDialogFactory;

import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Creates Paper dialogs. Every create method returns a fresh builder; nothing is sent until its
 * show(Player).
 */
public interface DialogFactory {

    /** Paper dialogs for {@code plugin}; form dialogs run their handlers on its server thread. */
    static DialogFactory create(Logger logger, Plugin plugin) {
        return new PaperDialogFactory(plugin);
    }

    /** A yes/no dialog; {@code body} is MiniMessage text. */
    ConfirmDialog createConfirm(String title, String body);

    MultiActionDialog createMultiAction(String title);

    /** A one-button notice; {@code body} is MiniMessage text. */
    NoticeDialog createNotice(String title, String body);

    FormDialog createForm(String title);

    default ListDialog createList(String title) {
        throw new UnsupportedOperationException("List dialogs are not available from this factory");
    }

    default ServerLinksDialog createServerLinks(String title) {
        throw new UnsupportedOperationException("Server-links dialogs are not available from this factory");
    }

    /** Shows the built-in server-links dialog; nothing by default. */
    default void showServerLinks(Player player) {
    }

    /** Shows the built-in quick-actions dialog; nothing by default. */
    default void showQuickActions(Player player) {
    }

    /** Shows the built-in custom-options dialog; nothing by default. */
    default void showCustomOptions(Player player) {
    }
}
