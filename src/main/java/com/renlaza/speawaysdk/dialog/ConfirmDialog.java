package com.renlaza.speawaysdk.dialog;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.DialogBase;

import java.util.function.Consumer;

import org.bukkit.entity.Player;

/**
 * A yes/no dialog builder; texts are MiniMessage. The optional settings default to "ignored", so an
 * inert dialog only has to implement the four basic members.
 */
public interface ConfirmDialog {

    ConfirmDialog body(String miniMessage);

    default ConfirmDialog body(DialogContent... blocks) {
        return this;
    }

    default ConfirmDialog confirmLabel(String miniMessage) {
        return this;
    }

    default ConfirmDialog denyLabel(String miniMessage) {
        return this;
    }

    default ConfirmDialog confirmTooltip(String miniMessage) {
        return this;
    }

    default ConfirmDialog denyTooltip(String miniMessage) {
        return this;
    }

    default ConfirmDialog buttonWidth(int width) {
        return this;
    }

    default ConfirmDialog canCloseWithEscape(boolean value) {
        return this;
    }

    default ConfirmDialog pause(boolean value) {
        return this;
    }

    default ConfirmDialog afterAction(DialogBase.DialogAfterAction action) {
        return this;
    }

    ConfirmDialog onConfirm(Consumer<Player> handler);

    ConfirmDialog onDeny(Consumer<Player> handler);

    default ConfirmDialog externalTitle(String miniMessage) {
        return this;
    }

    void show(Player player);

    /** The Paper dialog for {@code player}, e.g. as the target of another dialog's button. */
    default Dialog asTarget(Player player) {
        throw new UnsupportedOperationException("This dialog has no Paper form");
    }
}
