/*
 * Fluent contract for the links dialog; every method is abstract, so an implementation must handle
 * each setting and supply asTarget itself.
 */
package com.renlaza.speawaysdk.dialog;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.DialogBase;

import java.util.function.Consumer;

import org.bukkit.entity.Player;

/** The server's links as buttons, with an exit button; texts are MiniMessage. */
public interface ServerLinksDialog {

    ServerLinksDialog body(String miniMessage);

    ServerLinksDialog body(DialogContent... blocks);

    ServerLinksDialog exitLabel(String label);

    /**
     * Takes the handler for the exit button whose text exitLabel sets.
     */
    ServerLinksDialog onExit(Consumer<Player> action);

    ServerLinksDialog columns(int columns);

    ServerLinksDialog buttonWidth(int width);

    ServerLinksDialog externalTitle(String miniMessage);

    ServerLinksDialog canCloseWithEscape(boolean value);

    ServerLinksDialog afterAction(DialogBase.DialogAfterAction action);

    void show(Player player);

    Dialog asTarget(Player player);
}
