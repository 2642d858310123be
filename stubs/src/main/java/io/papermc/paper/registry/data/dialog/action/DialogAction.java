// Stand-in for the Paper API type io.papermc.paper.registry.data.dialog.action.DialogAction: what a dialog button does.
package io.papermc.paper.registry.data.dialog.action;

import net.kyori.adventure.text.event.ClickCallback;
import net.kyori.adventure.text.event.ClickEvent;

public sealed interface DialogAction {

    static CustomClickAction customClick(DialogActionCallback callback, ClickCallback.Options options) {
        return new CustomClickAction(callback, options);
    }

    static StaticAction staticAction(ClickEvent value) {
        return new StaticAction(value);
    }

    static CommandTemplateAction commandTemplate(String template) {
        return new CommandTemplateAction(template);
    }

    record CustomClickAction(DialogActionCallback callback, ClickCallback.Options options) implements DialogAction {
    }

    record StaticAction(ClickEvent value) implements DialogAction {
    }

    record CommandTemplateAction(String template) implements DialogAction {
    }
}
