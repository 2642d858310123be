/*
 * Fluent contract for a list dialog: every setter returns a ListDialog so calls chain, and show or
 * asTarget then render it for one player. All methods are abstract, including asTarget, which the
 * other dialog interfaces default to throwing UnsupportedOperationException.
 */
package com.renlaza.speawaysdk.dialog;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.DialogBase;

import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** A list of entries, each opening its own one-button dialog; texts are MiniMessage. */
public interface ListDialog {

    ListDialog body(String miniMessage);

    ListDialog body(DialogContent... blocks);

    ListDialog entry(String title, String bodyText, Consumer<Player> onSelect);

    ListDialog entry(String title, String bodyText, String actionLabel, Consumer<Player> onSelect);

    /**
     * The fullest text overload: adds an externalTitle alongside the title, body text and action
     * label.
     */
    ListDialog entry(String title, String externalTitle, String bodyText, String actionLabel,
                     Consumer<Player> onSelect);

    ListDialog entry(String title, ItemStack item, String description, String actionLabel,
                     Consumer<Player> onSelect);

    ListDialog exitLabel(String label);

    ListDialog onExit(Consumer<Player> action);

    ListDialog columns(int columns);

    ListDialog entryWidth(int width);

    ListDialog canCloseWithEscape(boolean value);

    ListDialog afterAction(DialogBase.DialogAfterAction action);

    ListDialog externalTitle(String miniMessage);

    void show(Player player);

    Dialog asTarget(Player player);
}
