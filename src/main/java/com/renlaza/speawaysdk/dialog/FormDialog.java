package com.renlaza.speawaysdk.dialog;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.data.dialog.DialogBase;

import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.bukkit.entity.Player;

/**
 * A form dialog: fields whose values reach {@link #onSubmit} as a map by field key (String for
 * text and options, Boolean, Double for numbers). Optional settings default to "ignored".
 */
public interface FormDialog {

    default FormDialog body(DialogContent... blocks) {
        return this;
    }

    default FormDialog externalTitle(String miniMessage) {
        return this;
    }

    default FormDialog field(DialogField... fields) {
        return this;
    }

    FormDialog textInput(String key, String label, String initial);

    default FormDialog textInput(String key, String label, String initial, int maxLength) {
        return this;
    }

    default FormDialog multilineTextInput(String key, String label, String initial, int maxLength, int maxLines,
                                          int height) {
        return this;
    }

    FormDialog booleanInput(String key, String label, boolean initial);

    FormDialog numberInput(String key, String label, double initial);

    /** A number between {@code min} and {@code max} in steps of {@code step}, starting at {@code initial}. */
    FormDialog numberInput(String key, String label, double initial, double min, double max, float step);

    default FormDialog numberInput(String key, String label, double initial, double min, double max, float step,
                                   String labelFormat) {
        return this;
    }

    FormDialog selectInput(String key, String label, List<String> options);

    FormDialog sliderInput(String key, String label, double min, double max, double initial);

    FormDialog canCloseWithEscape(boolean value);

    default FormDialog pause(boolean value) {
        return this;
    }

    FormDialog afterAction(DialogBase.DialogAfterAction action);

    FormDialog onSubmit(BiConsumer<Player, Map<String, Object>> handler);

    /** Two buttons instead of one: first the cancel label, then the confirm (submit) label. */
    FormDialog confirmationActions(String cancelLabel, String confirmLabel);

    default FormDialog submitLabel(String label) {
        return this;
    }

    FormDialog onCancel(Consumer<Player> handler);

    /** A fixed action for the submit button, in place of {@link #onSubmit}. */
    default FormDialog submitAction(DialogButtonAction action) {
        return this;
    }

    void show(Player player);

    default Dialog asTarget(Player player) {
        throw new UnsupportedOperationException("This dialog has no Paper form");
    }
}
