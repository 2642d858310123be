/*
 * Fluent contract for a single-button notice; only body(String) and show are abstract, and every
 * other setter's default returns this unchanged. asTarget throws UnsupportedOperationException
 * unless overridden.
 */
package com.renlaza.speawaysdk.dialog;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.DialogBase;

import java.util.function.Consumer;

import org.bukkit.entity.Player;

/** A one-button notice builder; texts are MiniMessage. Optional settings default to "ignored". */
public interface NoticeDialog {

    NoticeDialog body(String miniMessage);

    default NoticeDialog body(DialogContent... blocks) {
        return this;
    }

    default NoticeDialog buttonLabel(String miniMessage) {
        return this;
    }

    default NoticeDialog buttonTooltip(String miniMessage) {
        return this;
    }

    /**
     * Width is a plain int here, unlike the nullable Integer in MultiActionDialog, so this call
     * cannot pass an unset width.
     */
    default NoticeDialog buttonWidth(int width) {
        return this;
    }

    /**
     * With the default, the handler is discarded, so acknowledging runs none of the caller's code.
     */
    default NoticeDialog onAcknowledge(Consumer<Player> handler) {
        return this;
    }

    default NoticeDialog canCloseWithEscape(boolean value) {
        return this;
    }

    default NoticeDialog pause(boolean value) {
        return this;
    }

    default NoticeDialog afterAction(DialogBase.DialogAfterAction action) {
        return this;
    }

    default NoticeDialog externalTitle(String miniMessage) {
        return this;
    }

    void show(Player player);

    default Dialog asTarget(Player player) {
        throw new UnsupportedOperationException("This dialog has no Paper form");
    }
}
