/*
 * Fluent contract for a button-grid dialog in which only body(String), the two-argument addAction
 * and show are abstract. Every other setter's default returns this without storing its argument,
 * so an implementation that does not override one drops that setting silently.
 */
package com.renlaza.speawaysdk.dialog;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.DialogBase;

import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/** A dialog with a grid of buttons; texts are MiniMessage. Optional settings default to "ignored". */
public interface MultiActionDialog {

    MultiActionDialog body(String miniMessage);

    default MultiActionDialog body(DialogContent... blocks) {
        return this;
    }

    MultiActionDialog addAction(String label, Consumer<Player> onClick);

    /** A null tooltip shows none; a null width leaves Paper's default. */
    default MultiActionDialog addAction(String label, @Nullable String tooltip, @Nullable Integer width,
                                        Consumer<Player> onClick) {
        return this;
    }

    /**
     * Unlike addAction, takes a DialogButtonAction instead of a per-player callback; the default
     * drops the button entirely.
     */
    default MultiActionDialog addStaticAction(String label, DialogButtonAction action) {
        return this;
    }

    default MultiActionDialog addStaticAction(String label, @Nullable String tooltip, @Nullable Integer width,
                                              DialogButtonAction action) {
        return this;
    }

    default MultiActionDialog columns(int columns) {
        return this;
    }

    /**
     * The default keeps neither the label nor the handler unless an implementation overrides it.
     */
    default MultiActionDialog exitAction(String label, Consumer<Player> onClick) {
        return this;
    }

    default MultiActionDialog canCloseWithEscape(boolean value) {
        return this;
    }

    default MultiActionDialog pause(boolean value) {
        return this;
    }

    default MultiActionDialog afterAction(DialogBase.DialogAfterAction action) {
        return this;
    }

    default MultiActionDialog externalTitle(String miniMessage) {
        return this;
    }

    void show(Player player);

    /**
     * Implementations that cannot produce a Paper Dialog keep this default and fail here rather
     * than return null.
     */
    default Dialog asTarget(Player player) {
        throw new UnsupportedOperationException("This dialog has no Paper form");
    }
}
