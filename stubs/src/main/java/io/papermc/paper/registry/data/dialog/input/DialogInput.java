// Stand-in for the Paper API type io.papermc.paper.registry.data.dialog.input.DialogInput: a form field of a dialog.
package io.papermc.paper.registry.data.dialog.input;

import java.util.List;
import net.kyori.adventure.text.Component;

public sealed interface DialogInput permits TextDialogInput, BooleanDialogInput, NumberRangeDialogInput, SingleOptionDialogInput {

    String key();

    static TextDialogInput.Builder text(String key, Component label) {
        return new TextDialogInput.Builder(key, label);
    }

    static BooleanDialogInput.Builder bool(String key, Component label) {
        return new BooleanDialogInput.Builder(key, label);
    }

    static NumberRangeDialogInput.Builder numberRange(String key, Component label, float start, float end) {
        return new NumberRangeDialogInput.Builder(key, label, start, end);
    }

    static SingleOptionDialogInput.Builder singleOption(String key, Component label,
                                                        List<SingleOptionDialogInput.OptionEntry> entries) {
        return new SingleOptionDialogInput.Builder(key, label, entries);
    }
}
