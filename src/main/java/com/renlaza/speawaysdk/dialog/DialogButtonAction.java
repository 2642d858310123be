package com.renlaza.speawaysdk.dialog;

import net.kyori.adventure.text.event.ClickEvent;

/**
 * A fixed button action, built without the player: the client runs it itself (open a URL, run or
 * suggest a command, copy text), or runs a command template filled with the form's values as
 * {@code $(key)}.
 */
public sealed interface DialogButtonAction {

    static DialogButtonAction openUrl(String url) {
        return new Click(ClickEvent.openUrl(url));
    }

    static DialogButtonAction runCommand(String command) {
        return new Click(ClickEvent.runCommand(command));
    }

    static DialogButtonAction suggestCommand(String command) {
        return new Click(ClickEvent.suggestCommand(command));
    }

    static DialogButtonAction copyToClipboard(String text) {
        return new Click(ClickEvent.copyToClipboard(text));
    }

    static DialogButtonAction commandTemplate(String template) {
        return new CommandTemplate(template);
    }

    record Click(ClickEvent event) implements DialogButtonAction {
    }

    record CommandTemplate(String template) implements DialogButtonAction {
    }
}
