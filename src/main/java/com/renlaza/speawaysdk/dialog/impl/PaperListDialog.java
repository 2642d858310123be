/*
 * Builds a list dialog in which each entry is its own nested notice dialog with one button that
 * runs the entry's onSelect for the target player. build renders every entry, then wraps them in
 * an outer dialog with a column grid and an exit button. One set of click options, derived from
 * afterAction, is shared by every button in a single build. Entries accumulate across calls, while
 * body, labels and layout settings are replaced.
 */
package com.renlaza.speawaysdk.dialog.impl;

import com.renlaza.speawaysdk.dialog.DialogContent;
import com.renlaza.speawaysdk.dialog.ListDialog;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.RegistryKey;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.DialogBase.DialogAfterAction;
import io.papermc.paper.registry.data.dialog.type.DialogType;
import io.papermc.paper.registry.set.RegistrySet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.kyori.adventure.text.event.ClickCallback;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public final class PaperListDialog implements ListDialog {

    private final String title;
    private List<DialogContent> body = List.of();
    private final List<Entry> entries = new ArrayList<>();
    private String externalTitle;
    private String exitLabel = "Back";
    private Consumer<Player> exitAction = p -> {};
    /**
     * Kept at least 1 by the columns setter.
     */
    private int columns = 2;
    /**
     * Null leaves the button width to Paper's default.
     */
    private Integer entryWidth;
    private boolean canCloseWithEscape = true;
    private DialogAfterAction afterAction = DialogAfterAction.CLOSE;

    public PaperListDialog(String title) {
        this.title = title;
    }

    @Override
    public @NotNull ListDialog body(@NotNull String miniMessage) {
        return body(DialogContent.text(miniMessage));
    }

    @Override
    public @NotNull ListDialog body(@NotNull DialogContent... body) {
        this.body = List.of(body);
        return this;
    }

    @Override
    public @NotNull ListDialog entry(@NotNull String title, @NotNull String bodyText, @NotNull Consumer<Player> onSelect) {
        // Entries added without an action label get a "Select" button.
        return entry(title, bodyText, "Select", onSelect);
    }

    @Override
    public @NotNull ListDialog entry(
            @NotNull String title,
            @NotNull String bodyText,
            @NotNull String actionLabel,
            @NotNull Consumer<Player> onSelect) {
        // The entry's own title also serves as its external title.
        entries.add(new Entry(title, title, List.of(DialogContent.text(bodyText)), actionLabel, onSelect));
        return this;
    }

    @Override
    public @NotNull ListDialog entry(
            @NotNull String title,
            @NotNull String externalTitle,
            @NotNull String bodyText,
            @NotNull String actionLabel,
            @NotNull Consumer<Player> onSelect) {
        entries.add(new Entry(title, externalTitle, List.of(DialogContent.text(bodyText)), actionLabel, onSelect));
        return this;
    }

    @Override
    public @NotNull ListDialog entry(
            @NotNull String title,
            @NotNull ItemStack item,
            @NotNull String description,
            @NotNull String actionLabel,
            @NotNull Consumer<Player> onSelect) {
        // The nested dialog's body shows the item together with its description text instead of
        // plain text.
        entries.add(new Entry(title, title, List.of(DialogContent.item(item, description)), actionLabel, onSelect));
        return this;
    }

    @Override
    public @NotNull ListDialog exitLabel(@NotNull String label) {
        exitLabel = label;
        return this;
    }

    @Override
    public @NotNull ListDialog onExit(@NotNull Consumer<Player> action) {
        exitAction = action;
        return this;
    }

    @Override
    public @NotNull ListDialog columns(int columns) {
        // Zero or negative counts become 1, so columns(0) still yields one column.
        this.columns = Math.max(1, columns);
        return this;
    }

    @Override
    public @NotNull ListDialog entryWidth(int width) {
        entryWidth = width;
        return this;
    }

    @Override
    public @NotNull ListDialog canCloseWithEscape(boolean value) {
        canCloseWithEscape = value;
        return this;
    }

    @Override
    public @NotNull ListDialog afterAction(@NotNull DialogAfterAction value) {
        afterAction = value;
        return this;
    }

    @Override
    public @NotNull ListDialog externalTitle(@NotNull String externalTitle) {
        this.externalTitle = externalTitle;
        return this;
    }

    @Override
    public void show(@NotNull Player player) {
        if (!player.isOnline()) return;
        player.showDialog(build(player));
    }

    @Override
    public @NotNull Dialog asTarget(@NotNull Player player) {
        return build(player);
    }

    private @NotNull Dialog build(@NotNull Player player) {
        // Derived once so the entry buttons and the exit button share the same use limit.
        ClickCallback.Options options = DialogRendering.clickOptions(afterAction);

        List<Dialog> dialogEntries = entries.stream()
                .map(entry -> entry.build(player, options))
                .toList();

        // The exit button gets no tooltip or width and is bound to this player like the entry
        // buttons.
        ActionButton exit = DialogRendering.callbackButton(player, exitLabel, null, null, exitAction, options);

        // List dialogs never pause, whatever is set elsewhere.
        DialogBase base = DialogRendering.base(title, externalTitle, body, canCloseWithEscape, false, afterAction);
        return Dialog.create(factory -> {
            // The nested dialogs are passed inline as a registry value set rather than as
            // registered keys.
            var dialogList = DialogType.dialogList(RegistrySet.valueSet(RegistryKey.DIALOG, dialogEntries))
                    .exitAction(exit)
                    .columns(columns);
            if (entryWidth != null) {
                dialogList.buttonWidth(entryWidth);
            }
            factory.empty().base(base).type(dialogList.build());
        });
    }

    /**
     * Each nested dialog is always escapable, never pauses and closes after its action, whatever
     * the outer settings are. Its button still uses the outer dialog's click options.
     */
    private record Entry(String title, String externalTitle, List<DialogContent> body, String actionLabel, Consumer<Player> onSelect) {
        Dialog build(Player player, ClickCallback.Options options) {
            ActionButton action = DialogRendering.callbackButton(player, actionLabel, null, null, onSelect, options);
            DialogBase base = DialogRendering.base(title, externalTitle, body, true, false, DialogAfterAction.CLOSE);
            return Dialog.create(factory -> factory.empty().base(base).type(DialogType.notice(action)));
        }
    }
}
